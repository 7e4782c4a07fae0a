/*
 * Tests the important-message flow end to end. A poll fetches the messages, and each one shows as
 * a dialog with its picture and a coloured title. "Прочитано" moves on to the next message, the
 * settings screen lists earlier messages, and every read is reported to the server under the
 * device id. The test sets a fresh ANDROID_ID so that it counts only its own reads.
 */
package ru.zendanor.next.feature.messages

import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.MainActivity
import ru.zendanor.next.await
import ru.zendanor.next.openSettings
import ru.zendanor.next.shows
import ru.zendanor.next.standInList
import ru.zendanor.next.tap

@RunWith(AndroidJUnit4::class)
class ImportantMessageHostTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Matches nodes inside a dialog, so the message texts are not confused with the same text in
     * the settings list behind it.
     */
    private val overlay = hasAnyAncestor(isDialog())

    @Test
    fun aMessageFromTheStandInIsShownAcknowledgedListedAndShownAgain() {
        // The stand-in records each read with the device's id: this test's own.
        val device = "wt-j-messages-${System.nanoTime()}"
        // The id is set before any poll, so every read this test reports carries it.
        Settings.Secure.putString(app.activity.contentResolver, Settings.Secure.ANDROID_ID, device)
        app.openSettings()
        // The poller's turn (five minutes after the start, then every ten): the manager asks the stand-in.
        runBlocking { app.activity.importantMessageManager.poll() }
        // The first message shows in the dialog.
        app.shows(hasText("Технические работы") and overlay)
        // msg-1 comes with its picture and its title in its own colour.
        app.onNode(hasContentDescription("Технические работы") and overlay).assertExists()
        val title = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the title's text layout, which exposes the
        // colour it is drawn in.
        app.onNode(hasText("Технические работы") and overlay).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(title) }
        // The title has one layout, in the colour given for that message.
        assertEquals(Color(0xFFE53935), title.single().layoutInput.style.color)
        app.tap("Прочитано")
        // After the first is read, the second message follows in the dialog.
        app.shows(hasText("Новый канал") and overlay)
        app.tap("Прочитано")
        // Waits up to 10 s until no dialog is left.
        app.waitUntil(10_000) { app.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }

        app.tap("Сообщения")
        app.shows("Ранее полученные сообщения")
        app.shows("Новый канал")
        app.tap("Технические работы")
        // A message opened from the list shows in the dialog again.
        app.shows(hasText("Технические работы") and overlay)
        app.tap("Прочитано")
        // Polls the server's reads until exactly three belong to this device. await then returns
        // that list.
        val reads = await {
            standInList("https://messages.example/zendanor-next/api/messages.php", "reads")
                .filter { it.getString("device_id") == device }.map { it.getString("message_id") }.takeIf { it.size == 3 }
        }
        // msg-1 is read twice, when it first shows and again from the list, and msg-2 once. The
        // list is sorted because the order of the reports is not fixed.
        assertEquals(listOf("msg-1", "msg-1", "msg-2"), reads.sorted())
    }
}
