package ru.zendanor.next.feature.tv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvRepository
import ru.zendanor.next.feature.FromAppStart
import ru.zendanor.next.singleton

@RunWith(AndroidJUnit4::class)
class TvScreenTest : FromAppStart() {
    @Test
    fun anAccountWithATvHashListsTheChannelsWithTheirProgrammes() {
        signIn("ivan", "ivan123")
        tap("ТВ")
        val programme = SemanticsMatcher("a programme line") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("^\\d\\d:\\d\\d - \\d\\d:\\d\\d · .").containsMatchIn(it.text) }
        }
        listOf("Городской", "Спорт-Плюс", "Детский", "Наука").forEach { node(hasText(it) and programme) }
    }

    @Test
    fun aStarSurvivesAReloadOfTheChannels() {
        signIn("anna", "anna123")
        tap("ТВ")
        val auth = app.singleton<AuthManager>()
        val anna = auth.session.value
        try {
            tap("☆ В избранное", parent = "Спорт-Плюс")
            node("Канал добавлен в избранное")
            auth.logout()
            node("Для телевидения нужен вход Kraslan или Zendanor с ТВ-доступом")
            signIn("anna", "anna123")
            node("★ В избранном", parent = "Спорт-Плюс")
        } finally {
            runBlocking { app.singleton<TvRepository>().toggleFavorite(TvChannel("102", "Спорт-Плюс", "", null, "1", true), anna) }
        }
    }

    @Test
    fun aGuestSeesNoChannels() {
        app.singleton<AuthManager>().loginAsGuest()
        tap("ТВ")
        node("Для телевидения нужен вход Kraslan или Zendanor с ТВ-доступом")
        assertTrue(compose.onAllNodes(hasText("Городской")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theChannelScreenSwitchesTheArchiveByDayAndPlaysAnArchiveItem() {
        signIn("ivan", "ivan123")
        tap("ТВ")
        tap("Городской")
        node(hasText("Сейчас: ", substring = true))
        node(LocalDate.now().toString())
        tap(LocalDate.now().minusDays(2).toString())
        tap("22:30 · Поздние новости")
        val start = LocalDate.now().minusDays(2).atTime(22, 30).atZone(ZoneId.systemDefault()).toEpochSecond()
        val logo = "https://image.media.example/logos/101.png"
        assertEquals(PlaybackRequest.Archive("Городской", "101-$start", "Поздние новости", "https://archive.example/rec/101/$start.mp4", logo), playerRequest())
    }

    @Test
    fun aChannelPlaysLiveFromTheList() {
        signIn("ivan", "ivan123")
        tap("ТВ")
        tap("▶ Смотреть", parent = "Городской")
        assertEquals(PlaybackRequest.Tv("101", PlaybackSource.TV_ALL), playerRequest())
    }
}
