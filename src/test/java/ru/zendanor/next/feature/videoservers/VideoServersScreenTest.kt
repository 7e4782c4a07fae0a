package ru.zendanor.next.feature.videoservers

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.feature.FromAppStart

@RunWith(AndroidJUnit4::class)
class VideoServersScreenTest : FromAppStart() {
    @Test
    fun discoveryListsTheStandInsServer() {
        tap("Видео сервера")
        node("🖥 Домашний сервер")
    }

    @Test
    fun browsingReachesANestedFolderAndBackOutOfTheScreen() {
        tap("Видео сервера")
        tap("🖥 Домашний сервер")
        tap("📁 Фильмы")
        tap("📁 Драмы")
        node("🎞 Долгая дорога")
        tap("◄ Назад")
        node("📁 Комедии")
        tap("◄ Назад")
        node("🎞 Трейлер")
        tap("◄ Назад")
        node("🖥 Домашний сервер")
        tap("◄ Назад")
        node("Популярное сейчас")
    }

    @Test
    fun playingAFileQueuesItsFoldersFiles() {
        tap("Видео сервера")
        tap("🖥 Домашний сервер")
        tap("📁 Сериалы")
        tap("📁 Город огней")
        tap("🎞 Серия 2")
        val request = playerRequest() as PlaybackRequest.Local
        assertEquals(listOf("3", "4"), request.entries.map { it.second.id })
        assertEquals(listOf("Город огней", "4"), listOf(request.title, request.selectedId))
    }

    @Test
    fun aFavouriteFolderOpensWhereItWasSaved() {
        tap("Видео сервера")
        tap("🖥 Домашний сервер")
        tap("📁 Сериалы")
        tap("☆ В избранное", parent = "📁 Город огней")
        tap("◄ Назад")
        tap("◄ Назад")
        tap("📁 Город огней")
        node("🎞 Серия 1")
        node("🎞 Серия 2")
    }
}
