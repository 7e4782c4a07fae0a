/*
 * Drives MainActivity from its start through the compose rule and the shared test helpers. It
 * covers what home shows to a guest and to a signed-in account, each route the app opens, the
 * update and continue banners, the TV rail layout and the theme switch. Tests that change a
 * singleton read from the app's Hilt component (the auth session, the last playback, the theme)
 * put it back at the end, so the next test starts from the same home. Play actions are checked
 * through playerRequest(), which asserts that PlayerActivity was started and returns the request
 * left for it.
 */
package ru.zendanor.next.app.navigation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.zendanor.next.MainActivity
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.back
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackSession
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.core.settings.ThemeMode
import ru.zendanor.next.core.update.UpdateMonitor
import ru.zendanor.next.has
import ru.zendanor.next.home
import ru.zendanor.next.playerRequest
import ru.zendanor.next.shows
import ru.zendanor.next.signIn
import ru.zendanor.next.singleton
import ru.zendanor.next.tab
import ru.zendanor.next.tap

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()

    @Test
    fun homeShowsPopularItemsSectionCardsAndSignInForAGuestThenTheAccountTitle() {
        compose.home()
        // Each label is matched as a substring, so a node that holds more than the label still
        // counts; the label is the assertion's message, so a failure names the one missing.
        listOf("ТВ", "Фильмы", "Сериалы", "Аниме", "Видео сервера", "Войти", "Остров ветров").forEach { assertTrue(it, compose.has(hasText(it, substring = true))) }
        compose.signIn("ivan", "ivan123")
        // After signIn, home shows the account's login in place of the sign-in button, which the
        // next line checks is gone.
        compose.shows("ivan", substring = true)
        assertTrue(!compose.has(hasText("Войти", substring = true)))
        app.singleton<AuthManager>().logout()
    }

    @Test
    fun eachRouteOpensFromWhereTheAppLeadsToItAndTheBottomBarSwitchesTopLevelScreens() {
        compose.home()
        // Each route is opened from home and left again, with system back or the screen's own back
        // item, so the next tap starts from home.
        compose.tap("Войти"); compose.shows("Войти как гость", substring = true); compose.back()
        compose.tap("ТВ"); compose.shows("Телевидение", substring = true); compose.back()
        compose.tap("Видео сервера"); compose.shows("Обновить", substring = true); compose.tap("◄ Назад")
        compose.tap("Фильмы"); compose.shows("Каталог · Фильмы", substring = true)
        compose.tap("Остров ветров"); compose.shows("Смотреть", substring = true)
        compose.tap("Смотреть")
        // The play button of a catalog title leaves a Content request.
        assertTrue(compose.playerRequest() is PlaybackRequest.Content)
        compose.tab("Поиск"); compose.shows("Фильмы, сериалы, аниме", substring = true)
        compose.tab("Избранное"); compose.shows("Библиотека", substring = true)
        compose.tab("Настройки"); compose.shows("О программе", substring = true); compose.tap("О программе"); compose.shows("Копировать", substring = true)
        // Back leaves the about screen for settings, where the messages entry is tapped next.
        compose.back()
        compose.tap("Сообщения"); compose.shows("Ранее полученные сообщения", substring = true)
        compose.tab("Главная"); compose.shows("Популярное сейчас", substring = true)
        // On a phone the four top-level items sit side by side in the bottom bar.
        val home = compose.onNodeWithText("Главная").fetchSemanticsNode().boundsInRoot
        assertEquals(home.top, compose.onNodeWithText("Поиск").fetchSemanticsNode().boundsInRoot.top)
    }

    @Test
    fun theUpdateBannerDismissesItsVersionAndOpensSettings() {
        compose.home()
        // This is the same UpdateMonitor instance the banner reads, so an offer set here shows on
        // the screen.
        val monitor = app.singleton<UpdateMonitor>()
        // checkNow() runs to completion before the banner wait starts.
        runBlocking { monitor.checkNow() }
        compose.shows("Доступна версия 0.3.41", substring = true)
        compose.tap("Доступна версия 0.3.41", substring = true)
        // The banner tap lands on settings; the not-signed-in account line shows that screen has
        // opened.
        compose.shows("Вход не выполнен", substring = true)
        assertEquals(null, monitor.available.value)
        // A fresh check must not offer the dismissed version again, so available stays null.
        runBlocking { monitor.checkNow() }
        assertEquals(null, monitor.available.value)
    }

    @Test
    fun theContinueBannerResumesTheLastPlayback() {
        compose.home()
        val playlist = PlaybackPlaylist(PlaybackSource.CATALOG, "Город огней", items = emptyList(), contentId = "s01", section = Section.SERIES)
        // A saved snapshot at 1.5 s into the playlist makes home offer to continue it under the
        // playlist's title.
        app.singleton<LastPlaybackStore>().save(LastPlaybackSnapshot(PlaybackSession(playlist, positionMs = 1_500), updatedAt = 1))
        compose.shows("Продолжить: Город огней", substring = true)
        compose.tap("Продолжить: Город огней", substring = true)
        // Continuing from the banner leaves a Snapshot request.
        assertTrue(compose.playerRequest() is PlaybackRequest.Snapshot)
        // Clearing the store keeps the banner off home in the tests that follow.
        app.singleton<LastPlaybackStore>().clear()
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheRailSwitchesBetweenTopLevelScreens() {
        compose.home()
        val home = compose.onNodeWithText("Главная").fetchSemanticsNode().boundsInRoot
        val search = compose.onNodeWithText("Поиск").fetchSemanticsNode().boundsInRoot
        // On the rail, the search item starts below the bottom of the home item.
        assertTrue(search.top > home.bottom)
        compose.tab("Поиск"); compose.shows("Фильмы, сериалы, аниме", substring = true)
        compose.tab("Главная"); compose.shows("Популярное сейчас", substring = true)
    }

    @Test
    fun theThemeSettingChangesTheScheme() {
        compose.home()
        // The background is read first under the theme home opened with; the assertion below
        // expects it to be dark.
        val dark = backgroundLuminance()
        app.singleton<SettingsRepository>().setTheme(ThemeMode.LIGHT)
        // waitForIdle lets the new scheme recompose before the window is drawn again.
        compose.waitForIdle()
        assertTrue(dark < 0.2f && backgroundLuminance() > 0.8f)
        // The dark theme is set back so later tests start with it.
        app.singleton<SettingsRepository>().setTheme(ThemeMode.DARK)
    }

    private fun backgroundLuminance(): Float {
        val window = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The pixel 2 px from the left edge at half the height is read as the background;
        // Color.luminance gives 0 for black up to 1 for white.
        return Color.luminance(bitmap.getPixel(2, window.height / 2))
    }
}
