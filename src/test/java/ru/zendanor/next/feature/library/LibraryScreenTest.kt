/*
 * Drives the favourites (library) screen from home. It covers starring from a catalog card,
 * folders and selection mode, the section filter and search, continue-watching and last-playback
 * entries, import after sign-in, a starred TV channel, and DLNA favourites. Some tests seed
 * LibraryRepository or LastPlaybackStore directly and then check the request the player receives,
 * not the playback itself. Every test starts on the home screen through the @Before step.
 */
package ru.zendanor.next.feature.library

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackItem
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackSession
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.has
import ru.zendanor.next.home
import ru.zendanor.next.playerRequest
import ru.zendanor.next.shows
import ru.zendanor.next.signIn
import ru.zendanor.next.singleton
import ru.zendanor.next.tap
import ru.zendanor.next.waitFor
import ru.zendanor.next.zendanor

@RunWith(AndroidJUnit4::class)
class LibraryScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every use reaches the app of the currently running activity.
     */
    private val app get() = compose.zendanor

    @Before
    fun home() {
        compose.home()
    }

    @Test
    fun aFavouriteFromACatalogCardMovesIntoANewFolderAndIsRemovedInSelectionModeThenTheFolderIsDeleted() {
        compose.tap("Фильмы")
        // parent picks the star inside the "Остров ветров" card.
        compose.tap("☆", parent = "Остров ветров")
        compose.tap("Избранное")
        compose.shows("🎬 Фильмы · 1")
        compose.shows("Остров ветров")
        // The folder name is typed into the "Новая папка" field before "Создать".
        compose.shows("Новая папка").performTextInput("Пересмотреть")
        compose.tap("Создать")
        compose.tap("Выбрать")
        compose.tap("Остров ветров")
        // In selection mode the move button names the target folder, so the chosen card moves into
        // "Пересмотреть".
        compose.tap("В папку «Пересмотреть»")
        compose.tap("📁 Пересмотреть")
        compose.shows("Остров ветров")
        compose.tap("Выбрать")
        compose.tap("Остров ветров")
        // The delete button counts the selected items, here 1.
        compose.tap("Удалить выбранные · 1")
        compose.shows("В избранном ничего нет")
        compose.tap("Удалить папку")
        // The folder must be gone while the all-folders view shows. Both conditions are polled
        // until they hold.
        compose.waitFor { compose.has(hasText("Все папки")) && !compose.has(hasText("📁 Пересмотреть")) }
    }

    @Test
    fun theSectionFilterAndTheSearchNarrowTheFavourites() {
        val movies = listOf(ContentItem("m01", Section.MOVIE, "Остров ветров", "", null), ContentItem("m02", Section.MOVIE, "Белый город", "", null))
        // Favourites are added straight through the repository, so this test depends on no catalog
        // taps.
        runBlocking { movies.forEach { app.singleton<LibraryRepository>().addFavorite(it) } }
        compose.tap("Избранное")
        compose.shows("🎬 Фильмы · 2")
        compose.tap("Сериалы")
        // Filtering to series leaves nothing, because both seeded items are movies.
        compose.shows("В избранном ничего нет")
        compose.tap("Все")
        compose.shows("Поиск в избранном").performTextInput("остров")
        // The search text "остров" keeps only "Остров ветров" of the two movies.
        compose.shows("🎬 Фильмы · 1")
    }

    @Test
    fun anEpisodeThePlayerSavedOpensInThePlayerFromContinueWatchingAndTheLastPlaybackRestores() {
        val series = PlaybackItem("Город огней", Section.SERIES, emptyList(), 0, "s01")
        val episode = Episode("s01-s1-e1", "Серия 1", "https://mc2.media.example/s01/1.mp4")
        // Progress of 20 000 of 60 000 ms for season 1, episode 1. The continue-watching entry
        // below is labelled from these numbers as "S1E1 · Серия 1".
        runBlocking { app.singleton<LibraryRepository>().saveProgress(series, episode, 20_000, 60_000, seasonNumber = 1, episodeNumber = 1) }
        compose.tap("Избранное")
        compose.shows("Продолжить просмотр")
        compose.tap("S1E1 · Серия 1")
        // A continue-watching entry becomes a Content request with the HISTORY source and the
        // saved episode id.
        assertEquals(PlaybackRequest.Content("s01", Section.SERIES, "Город огней", null, "", "s01-s1-e1", PlaybackSource.HISTORY), compose.playerRequest())
        val playlist = PlaybackPlaylist(PlaybackSource.CATALOG, "Город огней", items = emptyList(), contentId = "s01", section = Section.SERIES)
        val snapshot = LastPlaybackSnapshot(PlaybackSession(playlist, positionMs = 1_500), updatedAt = 1)
        // The snapshot is stored directly, as if the player had saved it.
        app.singleton<LastPlaybackStore>().save(snapshot)
        compose.tap("▶ Продолжить: Город огней")
        // The continue button passes the stored snapshot unchanged, wrapped in a Snapshot request.
        assertEquals(PlaybackRequest.Snapshot(snapshot), compose.playerRequest())
    }

    @Test
    fun theImportFillsFavouritesAndTheWatchingListWhoseEntryOpensItsDetails() {
        // Import needs a signed-in account, so sign-in comes first.
        compose.signIn("olga", "olga123")
        compose.tap("Избранное")
        compose.tap("Импорт с сервера")
        // Four items are imported, three of them favourites (two movies, one series). The details
        // opened from the watching list show a director line.
        compose.shows("Импортировано элементов: 4")
        compose.shows("🎬 Фильмы · 2")
        compose.shows("🍿 Сериалы · 1")
        compose.tap("Я смотрю")
        compose.shows("Режиссёр: Денис Орлов")
    }

    @Test
    fun aStarredTvChannelPlaysLive() {
        compose.signIn("ivan", "ivan123")
        compose.tap("Избранное")
        compose.tap("▶ Городской")
        // A starred channel plays from the favourites list, so the request carries TV_FAVORITES,
        // not TV_ALL.
        assertEquals(PlaybackRequest.Tv("101", PlaybackSource.TV_FAVORITES), compose.playerRequest())
    }

    @Test
    fun aDlnaFavouritePlaysAndAFolderOneOpensTheVideoServers() {
        compose.tap("Видео сервера")
        compose.tap("🖥 Домашний сервер")
        compose.tap("☆ В избранное", parent = "🎞 Трейлер")
        // A folder on the server can be starred too, not only a file.
        compose.tap("☆ В избранное", parent = "📁 Фильмы")
        compose.tap("Избранное")
        compose.tap("🎞 Трейлер")
        val request = compose.playerRequest() as PlaybackRequest.Local
        // The request holds only the tapped favourite file ("11") and selects it, so the playlist
        // is that one entry.
        assertEquals(listOf("11"), request.entries.map { it.second.id })
        assertEquals("11", request.selectedId)
        compose.tap("📁 Фильмы")
        // A starred folder opens the video servers screen, where the refresh button shows, instead
        // of playing.
        compose.shows("Обновить")
    }
}
