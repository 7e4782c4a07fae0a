package ru.zendanor.next.core.update

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.ZendanorNextApp

@RunWith(AndroidJUnit4::class)
class UpdateMonitorTest {
    @Test
    fun offersTheNewerVersionUntilItIsDismissed() = runBlocking {
        val monitor = ApplicationProvider.getApplicationContext<ZendanorNextApp>().updateMonitor
        monitor.checkNow()
        val offer = monitor.available.value!!
        assertEquals(71 to "0.3.41", offer.versionCode to offer.versionName)
        assertEquals(setOf("arm64-v8a", "armeabi-v7a", "x86_64", "universal"), offer.apks.keys)
        // A device with none of the served ABIs gets the universal APK, not the arm64 one.
        assertEquals(offer.apks["universal"], offer.apkFor(listOf("x86")))
        // "Later" on 71: the next check reaches the stand-in again and finds nothing to offer.
        monitor.dismiss(offer)
        monitor.checkNow()
        assertNull(monitor.available.value)
    }
}
