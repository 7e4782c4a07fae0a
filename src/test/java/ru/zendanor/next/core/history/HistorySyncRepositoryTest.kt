/*
 * Runs watch-history sync through the application object, taking the repository, library, settings
 * and progress store with injected. It saves progress locally, syncs, clears local history and
 * syncs again. This checks upload and download in one pass, and that a downloaded record also sets
 * the position in PlaybackProgressStore.
 */
package ru.zendanor.next.core.history

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackItem
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.injected

@RunWith(AndroidJUnit4::class)
class HistorySyncRepositoryTest {
    @Test
    fun sendsLocalHistoryAndMergesTheAccountsRecords() = runBlocking {
        val sync = ApplicationProvider.getApplicationContext<ZendanorNextApp>().historySyncPoller.injected<HistorySyncRepository>("sync")
        val library = sync.injected<LibraryRepository>("library")
        sync.injected<SettingsRepository>("settings").setSyncId("zh-ivan-01")
        val episode = Episode("m02-film", "Фильм", "https://video.example/m02.mp4")
        val savedAt = System.currentTimeMillis()
        // Saves 60_000 of 120_000 ms, stamped with savedAt so the round trip can be compared
        // exactly.
        library.saveProgress(PlaybackItem("Фильм", Section.MOVIE, listOf(episode), 0, "m02"), episode, 60_000, 120_000, savedAt)
        sync.sync().getOrThrow()
        // The account's record from another device comes back, with its position.
        assertEquals(1_500L, sync.injected<PlaybackProgressStore>("progress").positionMs("s01-s1-e2"))
        // History keys join content id and episode id with a colon, as in s01:s01-s1-e2. The
        // progress store above is keyed by episode id alone.
        assertEquals("Город огней", library.allHistory().single { it.episodeKey == "s01:s01-s1-e2" }.contentTitle)
        // The local record reached the server: a device without it gets it back.
        library.clearHistory()
        sync.sync().getOrThrow()
        val back = library.allHistory().single { it.episodeKey == "m02:m02-film" }
        // Both timestamp and position come back unchanged, not replaced by the time of the sync.
        assertEquals(savedAt to 60_000L, back.updatedAt to back.positionMs)
    }
}
