/*
 * Checks a manual log upload through the AppLog and logUploader of the application. The sent
 * record must carry the message, the crash flag and the app version. Afterwards the local log must
 * be empty and the upload time recorded.
 */
package ru.zendanor.next.core.logging

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.upload

@RunWith(AndroidJUnit4::class)
class LogUploaderTest {
    @Test
    fun uploadsTheLogByHandAndClearsIt() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()
        // The nanoTime suffix makes this run's log text unique.
        val marker = "manual ${System.nanoTime()}"
        app.appLog.i("Test", marker)
        // The first argument is the crash flag; it is read back as false below.
        assertTrue(app.logUploader.uploadCurrent(false, "manual upload").isSuccess)
        val sent = upload(marker)!!
        assertEquals("manual upload", sent.getString("message"))
        assertFalse(sent.getBoolean("crash"))
        assertEquals("0.3.40", sent.getString("app_version"))
        // A successful upload clears the local log.
        assertEquals("", app.appLog.read())
        assertTrue(app.logUploader.lastUploadAt() > 0)
    }
}
