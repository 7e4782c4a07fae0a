/*
 * Runs ImportantMessageManager through the message poller of the application. poll fetches
 * messages, drops expired ones, keeps the rest in history and exposes the first as current.
 * markReadAndAdvance marks that message read in MessageStore, moves to the next one and sends a
 * read report, which the test then looks for.
 */
package ru.zendanor.next.core.messages

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.await
import ru.zendanor.next.injected
import ru.zendanor.next.standInList

@RunWith(AndroidJUnit4::class)
class ImportantMessageManagerTest {
    @Test
    fun pollsStoresAndReportsTheReadMessage() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()
        val manager = app.messagePoller.injected<ImportantMessageManager>("manager")
        // Seconds, matching received_at, so the filter below only passes reports from this run.
        val since = System.currentTimeMillis() / 1000
        manager.poll()
        // msg-old has expired; the live ones are stored and shown one at a time.
        assertEquals(listOf("msg-1", "msg-2"), manager.history.value.map { it.id })
        assertEquals("Технические работы", manager.current.value?.title)
        // Reading msg-1 advances current to msg-2.
        manager.markReadAndAdvance()
        assertEquals("msg-2", manager.current.value?.id)
        assertTrue(MessageStore(app).find("msg-1")!!.read)
        // The read report is looked up inside await. It must match msg-1 and have a received_at at
        // or after since.
        val read = await {
            standInList("https://messages.example/zendanor-next/api/messages.php", "reads")
                .lastOrNull { it.getString("message_id") == "msg-1" && it.getLong("received_at") >= since }
        }
        assertEquals("0.3.40", read.getString("app_version"))
    }
}
