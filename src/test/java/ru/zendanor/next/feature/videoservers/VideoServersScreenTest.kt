/*
 * Tests the video servers screen against the server that discovery finds. It checks that the last
 * found servers show again at once when the screen reopens, that folder browsing climbs back out
 * one level per back item, that playing a file queues its folder's files, and that a favourite
 * folder opens from the server list. @Before brings each test to a loaded home first.
 */
package ru.zendanor.next.feature.videoservers

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.has
import ru.zendanor.next.home
import ru.zendanor.next.playerRequest
import ru.zendanor.next.shows
import ru.zendanor.next.tap

@RunWith(AndroidJUnit4::class)
class VideoServersScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun home() {
        compose.home()
    }

    @Test
    fun discoveryListsTheStandInsServerWhichShowsAtOnceWhenTheScreenOpensAgain() {
        compose.tap("Видео сервера")
        compose.shows("🖥 Домашний сервер")
        compose.tap("◄ Назад")
        // The screen is reopened right after leaving it, so the check below runs while the new
        // discovery is still listening.
        compose.tap("Видео сервера")
        // Discovery listens for 3.5 s: what shows before it ends are the last found servers.
        assertTrue(compose.has(hasText("🖥 Домашний сервер")))
    }

    @Test
    fun browsingReachesANestedFolderAndBackOutOfTheScreen() {
        compose.tap("Видео сервера")
        compose.tap("🖥 Домашний сервер")
        compose.tap("📁 Фильмы")
        compose.tap("📁 Драмы")
        compose.shows("🎞 Долгая дорога")
        // Each back item climbs one level, from the nested folder to its parent, the server root,
        // the server list and then home.
        compose.tap("◄ Назад")
        compose.shows("📁 Комедии")
        compose.tap("◄ Назад")
        compose.shows("🎞 Трейлер")
        compose.tap("◄ Назад")
        compose.shows("🖥 Домашний сервер")
        compose.tap("◄ Назад")
        compose.shows("Популярное сейчас")
    }

    @Test
    fun playingAFileQueuesItsFoldersFiles() {
        compose.tap("Видео сервера")
        compose.tap("🖥 Домашний сервер")
        compose.tap("📁 Сериалы")
        compose.tap("📁 Город огней")
        compose.tap("🎞 Серия 2")
        val request = compose.playerRequest() as PlaybackRequest.Local
        // Tapping one episode queues the folder's files as the request's entries, in the order the
        // assertion gives.
        assertEquals(listOf("3", "4"), request.entries.map { it.second.id })
        // The request takes its title from the folder.
        assertEquals(listOf("Город огней", "4"), listOf(request.title, request.selectedId))
    }

    @Test
    fun aFavouriteFolderOpensWhereItWasSaved() {
        compose.tap("Видео сервера")
        compose.tap("🖥 Домашний сервер")
        compose.tap("📁 Сериалы")
        // The star is tapped on the folder row under the series folder, so it saves that folder as
        // a favourite.
        compose.tap("☆ В избранное", parent = "📁 Город огней")
        compose.tap("◄ Назад")
        // Back reloads the server's root; left in flight it would land over the favourite's folder.
        compose.shows("📁 Фильмы")
        // Back from the server root returns to the server list, where the favourite folder is
        // listed and opens straight into its files.
        compose.tap("◄ Назад")
        compose.tap("📁 Город огней")
        compose.shows("🎞 Серия 1")
        compose.shows("🎞 Серия 2")
    }
}
