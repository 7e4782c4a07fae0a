/*
 * What the tests of the catalog, detail, letter and search screens from the app's start share: the
 * app on line at its loaded home screen, waits that also run the main looper on Robolectric's clock
 * (the search's debounce runs there), taps, and the texts the screen's lazy list or grid holds.
 */
package ru.zendanor.next.feature.catalog

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import ru.zendanor.next.MainActivity
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.goOnline

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val AppRule.zendanor get() = activity.application as ZendanorNextApp

/** On line, at home once its popular titles show (their listings index page 1 of every section). */
fun AppRule.atHome(): AppRule = apply {
    goOnline(activity)
    shows("Остров ветров")
}

/** Waits up to 30 s, running the main looper on Robolectric's clock, until [done] holds. */
fun AppRule.waitFor(done: () -> Boolean) = waitUntil(30_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    done()
}

fun AppRule.shows(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    waitFor { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(matcher).onFirst()
}

fun AppRule.shows(text: String) = shows(hasText(text))

/** Taps the one node [matcher] finds, scrolled into view first when [scroll]. */
fun AppRule.tap(matcher: SemanticsMatcher, scroll: Boolean = false) {
    waitFor { onAllNodes(matcher).fetchSemanticsNodes().size == 1 }
    onNode(matcher).apply { if (scroll) performScrollTo() }.performClick()
}

fun AppRule.tap(text: String) = tap(hasText(text) and hasClickAction())

/** Scrolls the screen's lazy list or grid until it holds a node that shows [text]. */
fun AppRule.reach(text: String) = waitFor {
    runCatching { onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
}

/** Waits until [part] of the texts the screen's lazy list or grid holds, in order and stars left out, is [expected]. */
fun AppRule.lists(vararg expected: String, part: (List<String>) -> List<String> = { it }) {
    val texts = { part(onNode(hasScrollToIndexAction(), useUnmergedTree = true).fetchSemanticsNode().texts().filter { it != "☆" && it != "★" }) }
    runCatching { waitFor { runCatching(texts).getOrNull() == expected.toList() } }
    assertEquals(expected.toList(), texts())
}

private fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
