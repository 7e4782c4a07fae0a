/*
 * Checks the file format and size cap of AppLog. Each line starts with a millisecond timestamp and
 * LEVEL/Tag, and an exception adds its stack trace below the message. clear empties the file, and
 * a write after the file has grown too large starts it over.
 */
package ru.zendanor.next.core.logging

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AppLogTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val log = AppLog(context)

    @Test
    fun writesLevelsAndStackTracesThenClears() {
        log.i("Tag", "hello")
        log.e("Net", "failed", IllegalStateException("boom"))
        val text = log.read()
        assertTrue(text, Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} I/Tag: hello\n""").containsMatchIn(text))
        // The exception's toString follows the message on the next line.
        assertTrue(text.contains("E/Net: failed\njava.lang.IllegalStateException: boom"))
        assertTrue(log.clear().isSuccess)
        assertEquals("", log.read())
    }

    @Test
    fun emptiesTheFileOncePastItsLimit() {
        val chunk = "x".repeat(64 * 1024)
        // Twelve 64 KiB warnings make 768 KiB of message text, and the line headers push the file
        // past that.
        repeat(12) { log.w("Big", chunk) }
        val file = File(context.filesDir, "zendanor-next.log")
        assertTrue(file.length() > 768 * 1024)
        // This write finds the file over its limit, empties it and then appends, so only this
        // short line remains.
        log.i("Tag", "after")
        assertTrue(log.read().endsWith("I/Tag: after\n"))
        assertTrue(file.length() < 100)
    }
}
