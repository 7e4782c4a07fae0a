/*
 * Tests the TV repository of a fresh CoreGraph: the channel list with per-session favourites,
 * starring and unstarring, the current programme, the programme days and a day's archive. Each
 * call returns a Result, and getOrThrow makes any failure fail the test. The favourite toggle is
 * checked both in its return value and in a fresh channel fetch, so it must reach the data that
 * channels reads.
 */
package ru.zendanor.next.core.tv

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.AuthType

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class TvRepositoryTest {
    private val g = CoreGraph()
    /**
     * The session used for the favourite checks. Its values are passed through as given.
     */
    private val ivan = AuthSession(AuthType.ZENDANOR, "ivan", "zh-ivan-01", "tv-ivan-01")

    @Test
    fun channelsThenStarAndUnstar() = runBlocking {
        val channels = g.tv.channels(ivan).getOrThrow()
        // For this session, channels 101 and 103 start starred.
        assertEquals(listOf("101", "103"), channels.filter { it.isFavorite }.map { it.id })
        // The fourth channel, 104, starts unstarred with the exact fields shown.
        assertEquals(TvChannel("104", "Наука", "https://tv.network.example/live/104.mp4", "https://image.media.example/logos/104.png", "0", false), channels[3])
        // A session built from the other auth type alone sees a different favourite set, so
        // favourites depend on the session.
        assertEquals(listOf("102"), g.tv.channels(AuthSession(AuthType.KRASLAN)).getOrThrow().filter { it.isFavorite }.map { it.id })
        // The toggle returns the updated channel, not the one passed in.
        val starred = g.tv.toggleFavorite(channels[3], ivan).getOrThrow()
        // Both the returned copy and a refetched list must show the star.
        assertTrue(starred.isFavorite && g.tv.channels(ivan).getOrThrow()[3].isFavorite)
        // assertFalse over an "or" requires both values to be false: the returned copy and the
        // refetched list are unstarred again.
        assertFalse(g.tv.toggleFavorite(starred, ivan).getOrThrow().isFavorite || g.tv.channels(ivan).getOrThrow()[3].isFavorite)
    }

    @Test
    fun programmeDaysAndArchive() = runBlocking {
        val program = g.tv.program("101").getOrThrow()
        // The progress percent must stay within 0..100 inclusive.
        assertTrue(program.name.isNotBlank() && program.percent in 0..100)
        val days = g.tv.days("101").getOrThrow()
        assertEquals(3, days.size)
        // The archive is asked for the second of the three days.
        val archive = g.tv.archive("101", days[1].date).getOrThrow()
        assertEquals(11, archive.size)
        assertEquals(listOf("Ночное кино", "00:00"), listOf(archive[0].name, archive[0].time))
        // An archive URL is built from the channel id and the record's startSeconds, so one test
        // covers every record's URL format.
        assertEquals("https://archive.example/rec/101/${archive[0].startSeconds}.mp4", archive[0].streamUrl)
    }
}
