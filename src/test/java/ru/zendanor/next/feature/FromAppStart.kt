/*
 * What the tests of the library, TV and video-server screens share: the app started from its
 * manifest and MainActivity on a device on line, waited for until home shows; taps by the text on
 * screen, as the user makes them; sign-in through the app's AuthManager; and the request a play
 * action leaves for PlayerActivity.
 */
package ru.zendanor.next.feature

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import ru.zendanor.next.MainActivity
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.feature.player.PlayerActivity
import ru.zendanor.next.goOnline
import ru.zendanor.next.singleton

abstract class FromAppStart {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    val app: ZendanorNextApp get() = compose.activity.application as ZendanorNextApp

    @Before
    fun home() {
        goOnline(compose.activity)
        node("Популярное сейчас")
    }

    fun signIn(login: String, password: String) {
        runBlocking { app.singleton<AuthManager>().login(login, password) }
    }

    /** Waits up to 30 s for a node showing [text] (inside a node showing [parent]), scrolling the lists to it. */
    fun node(text: String, parent: String? = null) = node(if (parent == null) hasText(text) else hasText(text) and hasParent(hasText(parent)))

    fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(30_000) {
            val found = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
            val lists = compose.onAllNodes(hasScrollToNodeAction())
            if (!found) repeat(lists.fetchSemanticsNodes().size) { runCatching { lists[it].performScrollToNode(matcher) } }
            found
        }
        return compose.onAllNodes(matcher).onFirst()
    }

    /** Clicks the node as its own click action does, so a card's click never lands on a button inside it. */
    fun tap(text: String, parent: String? = null) {
        node(text, parent).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** The request a play action left, once it started PlayerActivity. */
    fun playerRequest(): PlaybackRequest? {
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        return app.singleton<PlaybackRequestStore>().consume()
    }
}
