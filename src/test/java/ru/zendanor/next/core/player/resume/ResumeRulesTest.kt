/*
 * Checks the resume rules: where playback restarts from a saved position, when an item counts as
 * completed, and that the last-playback snapshot persists and decodes. A new LastPlaybackStore is
 * created for each step, so the state is shown to come from storage and not from one instance.
 */
package ru.zendanor.next.core.player.resume

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.session.PlayableItem
import ru.zendanor.next.core.player.session.PlaybackKind
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackSession
import ru.zendanor.next.core.player.session.PlaybackSource

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ResumeRulesTest {
    private val minute = 60_000L

    @Test
    fun resumePolicyRestartsShortAndNearlyFinishedPositions() {
        // A 5-second position is too early to resume, so playback starts at 0.
        assertEquals(0L, ResumePolicy.startPosition(5_000, 42 * minute))
        assertEquals(10 * minute, ResumePolicy.startPosition(10 * minute, 42 * minute))
        // 37 of 42 minutes counts as completed and restarts at 0. One millisecond earlier it
        // resumes as saved.
        assertEquals(0L, ResumePolicy.startPosition(37 * minute, 42 * minute))
        assertEquals(37 * minute - 1, ResumePolicy.startPosition(37 * minute - 1, 42 * minute))
        // With a zero duration the saved position is kept and nothing counts as completed.
        assertEquals(41 * minute, ResumePolicy.startPosition(41 * minute, 0))
        assertTrue(ResumePolicy.isCompleted(37 * minute, 42 * minute))
        assertFalse(ResumePolicy.isCompleted(37 * minute - 1, 42 * minute))
        assertFalse(ResumePolicy.isCompleted(41 * minute, 0))
        // A three-minute trailer is neither completed at its start nor restarted from the middle.
        assertFalse(ResumePolicy.isCompleted(0, 3 * minute))
        // 171_000 ms is 95 % of three minutes, so it counts as completed.
        assertTrue(ResumePolicy.isCompleted(171_000, 3 * minute))
        // Two minutes into the trailer, playback resumes as saved.
        assertEquals(2 * minute, ResumePolicy.startPosition(2 * minute, 3 * minute))
    }

    @Test
    fun lastPlaybackSurvivesARestartUntilCleared() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The season and episode numbers are set so the round trip below also covers these
        // optional fields.
        val item = PlayableItem("e2", PlaybackKind.VOD, "Город огней", "S1E2", "https://video.example/e2.mp4", seasonNumber = 1, episodeNumber = 2)
        val playlist = PlaybackPlaylist(PlaybackSource.HISTORY, "Город огней", items = listOf(item), contentId = "s01", section = Section.ANIME)
        // A session at 90 s of 3,000 s, with a fixed updatedAt.
        val snapshot = LastPlaybackSnapshot(PlaybackSession(playlist, 90_000, 3_000_000), 1_700_000_000_000)
        LastPlaybackStore(context).save(snapshot)
        // A separate instance loads an equal snapshot, so every field survives storage.
        assertEquals(snapshot, LastPlaybackStore(context).load())
        LastPlaybackStore(context).clear()
        // After clear, a fresh instance exposes a null snapshot, so the stored copy is gone too.
        assertNull(LastPlaybackStore(context).snapshot.value)
    }

    @Test
    fun codecFillsMissingPlaylistFieldsAndRejectsBadJson() {
        // The playlist JSON lacks contentId and section, so decode must fill them in.
        val json = """{"session":{"playlist":{"source":"TV_ALL","title":"Телевидение","description":"","items":[],"selectedIndex":0},""" +
            """"positionMs":0,"durationMs":0},"updatedAt":5}"""
        val playlist = PlaybackSnapshotCodec.decode(json)!!.session.playlist
        // A missing contentId decodes as empty and a missing section as SERIES.
        assertEquals("" to Section.SERIES, playlist.contentId to playlist.section)
        // The literal null and malformed text both decode to null rather than throwing.
        assertNull(PlaybackSnapshotCodec.decode("null"))
        assertNull(PlaybackSnapshotCodec.decode("{not json"))
    }
}
