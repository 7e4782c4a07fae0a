/*
 * Checks PlaybackProgressStore. It covers per-episode position and duration, which saves are
 * ignored, the 95 percent completion rule, and clearing one entry or all of them.
 */
package ru.zendanor.next.core.player

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PlaybackProgressStoreTest {
    private val store = PlaybackProgressStore(ApplicationProvider.getApplicationContext())

    @Test
    fun keepsProgressPerEpisodeAndCountsNinetyFivePercentAsWatched() {
        store.save("e1", 57_000, 60_000)
        // A zero position does not overwrite the saved 57_000.
        store.save("e1", 0, 60_000)
        // A blank key is ignored, so reading it gives 0.
        store.save(" ", 10_000, 60_000)
        // 95 % of 60_000 is 57_000, so e1 at exactly 57_000 is completed while e2, 1 ms short, is
        // not.
        store.save("e2", 56_999, 60_000)
        // With zero duration no percentage exists, so e3 is not completed despite its large
        // position.
        store.save("e3", 90_000, 0)
        assertEquals(57_000L to 60_000L, store.positionMs("e1") to store.durationMs("e1"))
        assertEquals(0L, store.positionMs(" "))
        assertTrue(store.isCompleted("e1"))
        assertFalse(store.isCompleted("e2"))
        assertFalse(store.isCompleted("e3"))
        // clear removes only this key, and e2 keeps its position.
        store.clear("e1")
        assertEquals(0L, store.positionMs("e1"))
        assertEquals(56_999L, store.positionMs("e2"))
        store.clearAll()
        assertEquals(0L, store.positionMs("e2"))
    }
}
