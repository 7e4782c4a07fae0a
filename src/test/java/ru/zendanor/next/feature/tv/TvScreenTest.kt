/*
 * Tests the TV tab for each kind of account: one with TV access, one whose star must persist
 * across a sign-out, a guest, a network subscriber, and one with a TV hash but no packet. They
 * also cover the channel screen's archive by day and live play from the list. @Before brings each
 * test to a loaded home, then the test signs in through AuthManager, opens the tab and checks the
 * channels or the message shown.
 */
package ru.zendanor.next.feature.tv

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvRepository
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
class TvScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A getter reads the application each time, after the rule has launched the activity; the
     * rule's activity is only available once the rule has started.
     */
    private val app get() = compose.zendanor

    @Before
    fun home() {
        compose.home()
    }

    @Test
    fun anAccountWithATvHashListsTheChannelsWithTheirProgrammes() {
        compose.signIn("ivan", "ivan123")
        compose.tap("ТВ")
        // Matches a node whose text holds a programme line of the form "HH:MM - HH:MM · " followed
        // by at least one character.
        val programme = SemanticsMatcher("a programme line") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("^\\d\\d:\\d\\d - \\d\\d:\\d\\d · .").containsMatchIn(it.text) }
        }
        // Each channel name must sit in the same merged node as a programme line.
        listOf("Городской", "Спорт-Плюс", "Детский", "Наука").forEach { compose.shows(hasText(it) and programme) }
    }

    @Test
    fun aStarSurvivesAReloadOfTheChannels() {
        compose.signIn("anna", "anna123")
        compose.tap("ТВ")
        val auth = app.singleton<AuthManager>()
        // The session is kept so the finally block can undo the star for this account after it has
        // signed out.
        val anna = auth.session.value
        try {
            // parent limits the tap to the star under this channel, since every channel has one.
            compose.tap("☆ В избранное", parent = "Спорт-Плюс")
            compose.shows("Канал добавлен в избранное")
            // Signing out clears the channel list and signing in reloads it, so the filled star
            // afterwards has to come from stored favourites.
            auth.logout()
            compose.shows("Для телевидения нужен вход Kraslan или Zendanor с ТВ-доступом")
            compose.signIn("anna", "anna123")
            compose.shows("★ В избранном", parent = "Спорт-Плюс")
        } finally {
            // The star is toggled back for the saved session, so the next run starts with this
            // channel unstarred.
            runBlocking { app.singleton<TvRepository>().toggleFavorite(TvChannel("102", "Спорт-Плюс", "", null, "1", true), anna) }
        }
    }

    @Test
    fun aGuestSeesNoChannels() {
        app.singleton<AuthManager>().loginAsGuest()
        compose.tap("ТВ")
        compose.shows("Для телевидения нужен вход Kraslan или Zendanor с ТВ-доступом")
        assertTrue(compose.onAllNodes(hasText("Городской")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theNetworkSubscriberListsTheNetworksChannels() {
        app.singleton<AuthManager>().loginAsNetworkSubscriber()
        compose.tap("ТВ")
        listOf("Городской", "Спорт-Плюс", "Детский", "Наука").forEach { compose.shows(it) }
    }

    @Test
    fun aTvHashWithoutAPacketListsNoChannelsAndNoAccessError() {
        compose.signIn("tvonly", "tv123")
        compose.tap("ТВ")
        // Waiting for the spinner to disappear first means the two absences below are checked on a
        // loaded screen, not during loading.
        compose.waitFor { !compose.has(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)) }
        assertTrue(!compose.has(hasText("Городской")) && !compose.has(hasText("Для телевидения", substring = true)))
    }

    @Test
    fun theChannelScreenSwitchesTheArchiveByDayAndPlaysAnArchiveItem() {
        compose.signIn("ivan", "ivan123")
        compose.tap("ТВ")
        compose.tap("Городской")
        compose.shows(hasText("Сейчас: ", substring = true))
        // Day tabs are labelled with the ISO date (yyyy-MM-dd) that LocalDate.toString gives,
        // today among them.
        compose.shows(LocalDate.now().toString())
        compose.tap(LocalDate.now().minusDays(2).toString())
        compose.tap("22:30 · Поздние новости")
        // The archive item's start is converted to epoch seconds in the device's zone; the
        // expected id and recording address are built from it.
        val start = LocalDate.now().minusDays(2).atTime(22, 30).atZone(ZoneId.systemDefault()).toEpochSecond()
        val logo = "https://image.media.example/logos/101.png"
        // The whole request is compared, so the channel name, id, title, recording address and
        // logo must all match.
        assertEquals(PlaybackRequest.Archive("Городской", "101-$start", "Поздние новости", "https://archive.example/rec/101/$start.mp4", logo), compose.playerRequest())
    }

    @Test
    fun aChannelPlaysLiveFromTheList() {
        compose.signIn("ivan", "ivan123")
        compose.tap("ТВ")
        compose.tap("▶ Смотреть", parent = "Городской")
        // Live play from the list carries the channel's id and the all-channels TV source.
        assertEquals(PlaybackRequest.Tv("101", PlaybackSource.TV_ALL), compose.playerRequest())
    }
}
