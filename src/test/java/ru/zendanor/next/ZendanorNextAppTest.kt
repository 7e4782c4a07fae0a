/*
 * Checks what ZendanorNextApp does when it starts and when an uncaught exception reaches it,
 * through the app's log, its list cache, its update monitor and the log server that upload()
 * polls. Both tests use the one application Robolectric builds from the manifest. Each test tags
 * its log line or crash with System.nanoTime(), so upload() matches only uploads from this run.
 * The first test then calls onCreate() again to act as a later start that finds leftovers from the
 * earlier run.
 */
package ru.zendanor.next

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.core.database.entity.ListCacheEntity
import ru.zendanor.next.core.update.UpdateDownloads

@RunWith(AndroidJUnit4::class)
class ZendanorNextAppTest {
    private val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()

    @Test
    fun startUpWorkRunsAndReachesTheStandIn() = runBlocking {
        val first = "first start ${System.nanoTime()}"
        app.appLog.i("Test", first)
        // 8 s: device info; 12 s: the due upload, which clears the log; 15 s: the probe; 20 s: update and search.
        val due = await(25) { upload(first) }
        assertEquals("periodic diagnostics", due.getString("message"))
        assertTrue(due.getString("log").contains("I/Device: Zendanor Next "))
        assertTrue(due.getString("log").contains("I/App: Zendanor Next started"))
        // The log is polled until both the search index and the background update check have
        // written to it, so the probe lines checked below are read from the same snapshot.
        val log = await(25) { app.appLog.read().takeIf { "I/Search: indexed" in it && "I/Update: background check" in it } }
        assertTrue(log.contains("I/Probe: https://media.example/public/series?page=1 -> HTTP 200"))
        assertTrue(log.contains("I/Probe: http://media.example/public/series?page=1 -> HTTP 200"))
        assertEquals(71, app.updateMonitor.available.value?.versionCode)

        // A later start finds what an earlier run left: a week-old cached list, an old download, a failed upload.
        val now = System.currentTimeMillis()
        // This entry is 8 days old, past the week the comment above calls old, so the restart is
        // expected to drop it; the fresh entry beside it must survive the same pass, as the last
        // assertion checks.
        app.listCacheDao.put(ListCacheEntity("old", "<units/>", now - 8 * 24 * 3_600_000L))
        app.listCacheDao.put(ListCacheEntity("fresh", "<units/>", now))
        // The APK goes into the directory UpdateDownloads names, with its modification time set 7
        // hours back; the restart is expected to delete it.
        val apk = File(UpdateDownloads.directory(app), "zendanor-next-0.3.39.apk").apply { writeText("apk") }
        apk.setLastModified(now - 7 * 3_600_000L)
        // commit() writes the flag synchronously, so the pending upload is already recorded when
        // onCreate() reads it.
        app.getSharedPreferences("log_upload", Context.MODE_PRIVATE).edit().putBoolean("pending", true).commit()
        val second = "second start ${System.nanoTime()}"
        app.appLog.i("Test", second)
        // Running onCreate() again on the same application repeats its start-up work, as a later
        // launch would.
        app.onCreate()
        assertEquals("pending retry", await { upload(second) }.getString("message"))
        // await needs a non-null value, so takeIf turns each condition into a value or null; the
        // cache check on the next line works the same way.
        await { apk.takeIf { !it.exists() } }
        await { true.takeIf { app.listCacheDao.get("old") == null } }
        assertNotNull(app.listCacheDao.get("fresh"))
    }

    @Test
    fun crashHandlerLogsAndUploadsTheCrash() {
        val marker = "crash ${System.nanoTime()}"
        // The handler the app installed is called directly, so the crash path runs without
        // anything being thrown on the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException(marker))
        val crash = await { upload(marker) }
        assertTrue(crash.getBoolean("crash"))
        assertEquals(marker, crash.getString("message"))
        assertTrue(crash.getString("log").contains("E/Crash: $marker\njava.lang.IllegalStateException: $marker"))
    }
}
