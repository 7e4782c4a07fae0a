package ru.zendanor.next.feature.library

import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackItem
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.feature.FromAppStart
import ru.zendanor.next.singleton

@RunWith(AndroidJUnit4::class)
class LibraryScreenTest : FromAppStart() {
    @Test
    fun aFavouriteFromACatalogCardMovesIntoANewFolderAndIsRemovedInSelectionMode() {
        tap("Фильмы")
        tap("☆", parent = "Остров ветров")
        tap("Избранное")
        node("🎬 Фильмы · 1")
        node("Остров ветров")
        node("Новая папка").performTextInput("Пересмотреть")
        tap("Создать")
        tap("Выбрать")
        tap("Остров ветров")
        tap("В папку «Пересмотреть»")
        tap("📁 Пересмотреть")
        node("Остров ветров")
        tap("Выбрать")
        tap("Остров ветров")
        tap("Удалить выбранные · 1")
        node("В избранном ничего нет")
    }

    @Test
    fun anEpisodeThePlayerSavedOpensInThePlayerFromContinueWatching() {
        val series = PlaybackItem("Город огней", Section.SERIES, emptyList(), 0, "s01")
        val episode = Episode("s01-s1-e1", "Серия 1", "https://mc2.media.example/s01/1.mp4")
        runBlocking { app.singleton<LibraryRepository>().saveProgress(series, episode, 20_000, 60_000, seasonNumber = 1, episodeNumber = 1) }
        tap("Избранное")
        node("Продолжить просмотр")
        tap("S1E1 · Серия 1")
        assertEquals(PlaybackRequest.Content("s01", Section.SERIES, "Город огней", null, "", "s01-s1-e1", PlaybackSource.HISTORY), playerRequest())
    }

    @Test
    fun theImportFillsFavouritesAndTheWatchingListWhoseEntryOpensItsDetails() {
        signIn("olga", "olga123")
        tap("Избранное")
        tap("Импорт с сервера")
        node("Импортировано элементов: 4")
        node("🎬 Фильмы · 2")
        node("🍿 Сериалы · 1")
        tap("Я смотрю")
        node("Режиссёр: Денис Орлов")
    }

    @Test
    fun aStarredTvChannelPlaysLive() {
        signIn("ivan", "ivan123")
        tap("Избранное")
        tap("▶ Городской")
        assertEquals(PlaybackRequest.Tv("101", PlaybackSource.TV_FAVORITES), playerRequest())
    }

    @Test
    fun aDlnaFavouritePlays() {
        tap("Видео сервера")
        tap("🖥 Домашний сервер")
        tap("☆ В избранное", parent = "🎞 Трейлер")
        tap("Избранное")
        tap("🎞 Трейлер")
        val request = playerRequest() as PlaybackRequest.Local
        assertEquals(listOf("11"), request.entries.map { it.second.id })
        assertEquals("11", request.selectedId)
    }
}
