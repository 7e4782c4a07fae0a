/*
 * What the tests of the sign-in, settings, about and messages screens share: the app started as its
 * users start it (the application from the manifest, then MainActivity on a device that is on line),
 * the bottom bar's tabs, a wait for what the screen shows and a tap that scrolls to its target first.
 */
package ru.zendanor.next.feature.settings

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.rules.ActivityScenarioRule
import ru.zendanor.next.MainActivity
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.goOnline

typealias StartedApp = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val StartedApp.zendanorApp: ZendanorNextApp get() = activity.application as ZendanorNextApp

/** The bottom bar's item with this label. */
fun tab(label: String) = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

/** Waits up to [seconds] s until something in the window or a dialog matches. */
fun StartedApp.shows(matcher: SemanticsMatcher, seconds: Long = 30) =
    waitUntil(seconds * 1_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

fun StartedApp.shows(text: String) = shows(hasText(text))

/**
 * Waits for the one node with this text, scrolls it into view and taps it (through its click action:
 * a choice in a row that scrolls sideways stays below the fold of the screen's own scroll).
 */
fun StartedApp.tap(text: String) {
    shows(text)
    onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
}

/** Taps the bottom bar's item with this label once the splash has ended. */
fun StartedApp.openTab(label: String) {
    shows(tab(label), 60)
    onNode(tab(label)).performClick()
}

/** Puts the device on line and opens the settings tab. */
fun StartedApp.openSettings() {
    goOnline(activity)
    openTab("Настройки")
    shows("Аккаунт")
}
