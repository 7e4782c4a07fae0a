package ru.zendanor.next.app.navigation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.zendanor.next.MainActivity
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSession
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.core.settings.ThemeMode
import ru.zendanor.next.core.update.UpdateMonitor
import ru.zendanor.next.feature.player.PlayerActivity
import ru.zendanor.next.goOnline
import ru.zendanor.next.singleton

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()

    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun awaitText(text: String) = compose.waitUntil(30_000) { shows(text) }
    private fun tap(text: String, substring: Boolean = false) {
        val button = hasText(text, substring) and hasClickAction()
        compose.waitUntil(30_000) { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(button).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    private fun tab(label: String) = compose.onAllNodes(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        .onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** On line, past the splash, with home's shelf loaded. */
    private fun home() {
        goOnline(app)
        compose.waitUntil(60_000) {
            shows("Популярное сейчас") &&
                compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun homeShowsPopularItemsSectionCardsAndSignInForAGuestThenTheAccountTitle() {
        home()
        listOf("ТВ", "Фильмы", "Сериалы", "Аниме", "Видео сервера", "Войти", "Остров ветров").forEach { assertTrue(it, shows(it)) }
        runBlocking { app.singleton<AuthManager>().login("ivan", "ivan123") }
        awaitText("ivan")
        assertTrue(!shows("Войти"))
        app.singleton<AuthManager>().logout()
    }

    @Test
    fun eachRouteOpensFromWhereTheAppLeadsToItAndTheBottomBarSwitchesTopLevelScreens() {
        home()
        tap("Войти"); awaitText("Войти как гость"); back()
        tap("ТВ"); awaitText("Телевидение"); back()
        tap("Видео сервера"); awaitText("Обновить"); tap("◄ Назад")
        tap("Фильмы"); awaitText("Каталог · Фильмы")
        tap("Остров ветров"); awaitText("Смотреть")
        tap("Смотреть")
        compose.waitUntil(30_000) { shadowOf(app).peekNextStartedActivity()?.component?.className == PlayerActivity::class.java.name }
        assertTrue(app.singleton<PlaybackRequestStore>().consume() is PlaybackRequest.Content)
        tab("Поиск"); awaitText("Фильмы, сериалы, аниме")
        tab("Избранное"); awaitText("Библиотека")
        tab("Настройки"); awaitText("О программе"); tap("О программе"); awaitText("Копировать")
        back()
        tap("Сообщения"); awaitText("Ранее полученные сообщения")
        tab("Главная"); awaitText("Популярное сейчас")
        // On a phone the four top-level items sit side by side in the bottom bar.
        val home = compose.onNodeWithText("Главная").fetchSemanticsNode().boundsInRoot
        assertEquals(home.top, compose.onNodeWithText("Поиск").fetchSemanticsNode().boundsInRoot.top)
    }

    @Test
    fun theUpdateBannerDismissesItsVersionAndOpensSettings() {
        home()
        val monitor = app.singleton<UpdateMonitor>()
        runBlocking { monitor.checkNow() }
        awaitText("Доступна версия 0.3.41")
        tap("Доступна версия 0.3.41", substring = true)
        awaitText("Вход не выполнен")
        assertEquals(null, monitor.available.value)
        runBlocking { monitor.checkNow() }
        assertEquals(null, monitor.available.value)
    }

    @Test
    fun theContinueBannerResumesTheLastPlayback() {
        home()
        val playlist = PlaybackPlaylist(PlaybackSource.CATALOG, "Город огней", items = emptyList(), contentId = "s01", section = Section.SERIES)
        app.singleton<LastPlaybackStore>().save(LastPlaybackSnapshot(PlaybackSession(playlist, positionMs = 1_500), updatedAt = 1))
        awaitText("Продолжить: Город огней")
        tap("Продолжить: Город огней", substring = true)
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(app.singleton<PlaybackRequestStore>().consume() is PlaybackRequest.Snapshot)
        app.singleton<LastPlaybackStore>().clear()
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheRailSwitchesBetweenTopLevelScreens() {
        home()
        val home = compose.onNodeWithText("Главная").fetchSemanticsNode().boundsInRoot
        val search = compose.onNodeWithText("Поиск").fetchSemanticsNode().boundsInRoot
        assertTrue(search.top > home.bottom)
        tab("Поиск"); awaitText("Фильмы, сериалы, аниме")
        tab("Главная"); awaitText("Популярное сейчас")
    }

    @Test
    fun theThemeSettingChangesTheScheme() {
        home()
        val dark = backgroundLuminance()
        app.singleton<SettingsRepository>().setTheme(ThemeMode.LIGHT)
        compose.waitForIdle()
        assertTrue(dark < 0.2f && backgroundLuminance() > 0.8f)
        app.singleton<SettingsRepository>().setTheme(ThemeMode.DARK)
    }

    private fun backgroundLuminance(): Float {
        val window = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        return Color.luminance(bitmap.getPixel(2, window.height / 2))
    }
}
