/*
 * Drives the sign-in screen from settings through three paths: a password login that first fails
 * and then succeeds, the guest and network-subscriber logins that need no password, and a provider
 * login that runs in a WebView. After each login the profile line and the TV package text are
 * checked. The WebView path needs the test to take over, because Robolectric loads no pages.
 */
package ru.zendanor.next.feature.auth

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.zendanor.next.MainActivity
import ru.zendanor.next.openSettings
import ru.zendanor.next.shows
import ru.zendanor.next.tap

@RunWith(AndroidJUnit4::class)
class AuthScreenTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun aWrongPasswordShowsTheErrorTheRightOneSignsInWithTheTvPacketAndSignOutEndsIt() {
        app.openSettings()
        app.tap("Войти")
        app.onNodeWithText("Логин").performTextInput("ivan")
        // A wrong password first, to reach the error text.
        app.onNodeWithText("Пароль").performTextInput("ivan999")
        app.tap("Войти")
        app.shows("Ошибка авторизации. Проверьте логин и пароль")
        // performTextReplacement replaces the field's text. performTextInput would append to the
        // wrong password.
        app.onNodeWithText("Пароль").performTextReplacement("ivan123")
        app.tap("Войти")
        // The profile line shows the login with its account type in brackets.
        app.shows("ivan (Zendanor)")
        app.shows("Пакет ТВ: Пакет «Базовый», активен до 31.12.2030")
        app.tap("Выйти")
        app.shows("Вход не выполнен")
    }

    @Test
    fun theGuestAndTheNetworkSubscriberSignInWithoutAPassword() {
        app.openSettings()
        app.tap("Войти")
        app.tap("Войти как гость")
        app.shows("Гость (Гость)")
        // A guest has no TV access, as the package line states.
        app.shows("Пакет ТВ: Нет ТВ-доступа")
        // Signing out returns to the sign-in entry, so the network login is offered next.
        app.tap("Выйти")
        app.tap("Войти")
        // Offered once the network probe has answered that the subscriber network is here.
        app.tap("Войти как абонент сети")
        app.shows("Абонент сети (Kraslan)")
    }

    @Test
    fun theHashAProvidersPageLeadsToSignsInAsItsAccount() {
        app.openSettings()
        app.tap("Войти")
        app.tap("ВКонтакте")
        app.waitForIdle()
        // The provider page lives in a plain Android WebView, not in Compose, so it is found by
        // walking the window's view tree.
        val page = app.activity.window.decorView.webView()!!
        // Robolectric's shadow records the URL the WebView was told to load.
        val url = shadowOf(page).lastLoadedUrl
        assertEquals("https://portal.example/public/oauth/vk", url)
        // Robolectric's WebView loads no page: the test follows the page's sign-in link as the user would.
        val link = Regex("href=\"([^\"]+)\"").find(URL(url).readText())!!.groupValues[1]
        // The page start is reported on the UI thread with the link's URL, which is how the app
        // sees the provider redirect it.
        app.runOnIdle { page.webViewClient.onPageStarted(page, link, null) }
        app.shows("Анна Кузнецова (Соцсеть)")
        app.shows("Пакет ТВ: Пакет «Расширенный», активен до 30.06.2031")
    }

    /**
     * Depth-first search: returns this view if it is a WebView, otherwise the first WebView found
     * among its children, otherwise null.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }
}
