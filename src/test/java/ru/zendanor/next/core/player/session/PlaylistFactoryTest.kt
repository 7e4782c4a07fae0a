/*
 * Checks how PlaylistFactory turns content seasons, local DLNA entries and TV channels into a
 * PlaybackPlaylist. Each test builds its input in memory, calls one factory method and reads back
 * the items, the selected index, the current item and the playlist's identity fields. They also
 * cover the fallbacks: an unknown preferred id selects index 0, and empty input gives no current
 * item.
 */
package ru.zendanor.next.core.player.session

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.tv.TvChannel

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PlaylistFactoryTest {
    /**
     * Builds season n with count episodes. Episode ids count from 1 ("s2e1"), but the stream URL
     * uses the zero-based index, so season(2, 2) gets ".../2-0.mp4" and ".../2-1.mp4". Only the
     * first episode of each season has the image "ep.jpg"; the rest have null.
     */
    private fun season(n: Int, count: Int) =
        SeasonWithEpisodes(Season("s$n", "Сезон $n"), List(count) { Episode("s${n}e${it + 1}", "Серия", "https://video.example/$n-$it.mp4", "ep.jpg".takeIf { _ -> it == 0 }) })

    @Test
    fun contentNumbersEpisodesAcrossSeasonsAndStartsAtThePreferredOne() {
        val list = PlaylistFactory.content("Город огней", "Описание", "show.jpg", listOf(season(1, 3), season(2, 2)), "s2e1", PlaybackSource.CATALOG, "s01", Section.ANIME)
        // Subtitles number episodes within their own season while the list runs across seasons:
        // three episodes of season 1 come first, then two of season 2.
        assertEquals(listOf("S1E1", "S1E2", "S1E3", "S2E1", "S2E2"), list.items.map { it.subtitle })
        // The preferred id "s2e1" follows the three season-1 items, so it sits at index 3.
        assertEquals(3, list.selectedIndex)
        assertEquals("https://video.example/2-0.mp4", list.current?.streamUrl)
        // The first item keeps its own "ep.jpg". The second has a null image and takes the show's
        // "show.jpg" instead.
        assertEquals(listOf("ep.jpg", "show.jpg"), list.items.take(2).map { it.imageUrl })
        assertEquals(2 to 1, list.current?.seasonNumber to list.current?.episodeNumber)
        assertEquals("s01" to Section.ANIME, list.contentId to list.section)
        // A preferred id that matches no episode ("nope") selects the first item rather than
        // failing.
        assertEquals(0, PlaylistFactory.content("T", "", null, listOf(season(1, 2)), "nope", PlaybackSource.HISTORY).selectedIndex)
        // With no seasons the playlist has no items, so current is null.
        assertNull(PlaylistFactory.content("T", "", null, emptyList(), null, PlaybackSource.SEARCH).current)
    }

    @Test
    fun localAndTvPlaylists() {
        // Both entries come from the same server "srv". The first has a null URL argument, and the
        // next assertion expects it to become "" in the playlist.
        val entries = listOf("srv" to DlnaEntry("7", "Фильм", false, null, durationMs = 5_000), "srv" to DlnaEntry("8", "Клип", false, "http://127.0.0.1:8200/8"))
        val local = PlaylistFactory.local("Домашний сервер", entries, "8")
        assertEquals(listOf("", "http://127.0.0.1:8200/8"), local.items.map { it.streamUrl })
        // The selected id "8" belongs to the second entry, index 1.
        assertEquals(1, local.selectedIndex)
        // The contentId is "local:" followed by the server id of the entries ("srv"). Local
        // playlists are filed as MOVIE with the LOCAL source.
        assertEquals(Triple("local:srv", Section.MOVIE, PlaybackSource.LOCAL), Triple(local.contentId, local.section, local.source))
        // With no entries there is no server id to build from, and contentId is empty.
        assertEquals("", PlaylistFactory.local("Пусто", emptyList(), "x").contentId)
        val channels = listOf(TvChannel("101", "Первый", "https://tv.network.example/101.mp4", null, "on", false), TvChannel("102", "Наука", "u", null, "on", true))
        val tv = PlaylistFactory.tv(channels, "102", PlaybackSource.TV_FAVORITES)
        // The TV playlist takes a fixed title, selects "102" at index 1, and marks every item
        // LIVE.
        assertEquals(Triple("Телевидение", 1, setOf(PlaybackKind.LIVE)), Triple(tv.title, tv.selectedIndex, tv.items.map { it.kind }.toSet()))
        // An unknown channel id falls back to index 0, as with content.
        assertEquals(0, PlaylistFactory.tv(channels, "999", PlaybackSource.TV_ALL).selectedIndex)
    }
}
