/*
 * What the tests from the app's start share: the application from the manifest and MainActivity on a
 * device on line, waited for until home has loaded; waits that also run the main looper on
 * Robolectric's clock (the search's debounce runs there) and scroll the screen's lazy lists toward what
 * they wait for; taps through a node's own click action, so a card's click never lands on a button
 * inside it; the bottom bar's tabs; the texts a lazy list or grid holds; sign-in through the app's
 * AuthManager; and the request a play action leaves for PlayerActivity.
 */
package ru.zendanor.next

import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.feature.player.PlayerActivity

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val AppRule.zendanor: ZendanorNextApp get() = activity.application as ZendanorNextApp

/** On line, past the splash, with home's shelf loaded (its popular titles index page 1 of every section). */
fun AppRule.home(): AppRule = apply {
    goOnline(activity)
    waitFor(60) { has(hasText("Популярное сейчас")) && !has(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)) }
}

/** Puts the device on line and opens the settings tab. */
fun AppRule.openSettings() {
    goOnline(activity)
    tab("Настройки")
    shows("Аккаунт")
}

/** Polls [done] for up to [seconds] s, running the main looper 50 ms on Robolectric's clock before each poll. */
fun AppRule.waitFor(seconds: Int = 30, done: () -> Boolean) = waitUntil(seconds * 1_000L) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    done()
}

fun AppRule.has(matcher: SemanticsMatcher) = onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

/** Waits for a node [matcher] finds in the window or a dialog, scrolling the lazy lists toward it meanwhile: the first. */
fun AppRule.shows(matcher: SemanticsMatcher, seconds: Int = 30): SemanticsNodeInteraction {
    waitFor(seconds) {
        val found = has(matcher)
        val lists = onAllNodes(hasScrollToNodeAction())
        if (!found) repeat(lists.fetchSemanticsNodes().size) { runCatching { lists[it].performScrollToNode(matcher) } }
        found
    }
    return onAllNodes(matcher).onFirst()
}

/** A node showing [text] (or holding it, when [substring]), inside a node showing [parent]. */
fun AppRule.shows(text: String, substring: Boolean = false, parent: String? = null) = shows(text(text, substring, parent))

/** Taps the first node [matcher] finds once it shows, as its own click action does. */
fun AppRule.tap(matcher: SemanticsMatcher, seconds: Int = 30) {
    shows(matcher, seconds).performSemanticsAction(SemanticsActions.OnClick)
    waitForIdle()
}

fun AppRule.tap(text: String, substring: Boolean = false, parent: String? = null) = tap(text(text, substring, parent) and hasClickAction())

/** Taps the bottom bar's (on a TV the rail's) item with this label once the splash has ended. */
fun AppRule.tab(label: String) = tap(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab), 60)

fun AppRule.back() = runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

private fun text(text: String, substring: Boolean, parent: String?) =
    if (parent == null) hasText(text, substring) else hasText(text, substring) and hasParent(hasText(parent))

/** Waits until [part] of the texts the screen's lazy list or grid holds, in order and stars left out, is [expected]. */
fun AppRule.lists(vararg expected: String, part: (List<String>) -> List<String> = { it }) {
    val texts = { part(onNode(hasScrollToIndexAction(), useUnmergedTree = true).fetchSemanticsNode().texts().filter { it != "☆" && it != "★" }) }
    runCatching { waitFor { runCatching(texts).getOrNull() == expected.toList() } }
    assertEquals(expected.toList(), texts())
}

private fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

fun AppRule.signIn(login: String, password: String) {
    runBlocking { zendanor.singleton<AuthManager>().login(login, password) }
}

/** The request a play action left, once it started PlayerActivity. */
fun AppRule.playerRequest(): PlaybackRequest? {
    waitFor { shadowOf(zendanor).peekNextStartedActivity() != null }
    assertEquals(PlayerActivity::class.java.name, shadowOf(zendanor).nextStartedActivity.component?.className)
    return zendanor.singleton<PlaybackRequestStore>().consume()
}
