/*
 * Checks that DeviceInfoProvider reads package, version, SDK, model, primary ABI and screen size
 * from the running environment. It also checks that log writes a summary into AppLog. Expected
 * values come from Build, so the test holds on whatever SDK Robolectric runs.
 */
package ru.zendanor.next.core.diagnostics

import android.app.Application
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.logging.AppLog

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DeviceInfoProviderTest {
    @Test
    fun collectsThisDeviceAndLogsTheSummary() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val provider = DeviceInfoProvider(context)
        val info = provider.collect()
        assertEquals("ru.zendanor.next", info.packageName)
        // The log line checked below repeats this version code in parentheses after the version
        // name.
        assertEquals(70, info.appVersionCode)
        assertEquals(Build.VERSION.SDK_INT, info.sdk)
        assertEquals(Build.MODEL, info.model)
        assertEquals(Build.SUPPORTED_ABIS.first(), info.primaryAbi)
        // The screen is stored as width and height in digits joined by a plain x.
        assertTrue(info.screen.matches(Regex("""\d+x\d+""")))
        val log = AppLog(context)
        provider.log(log, info)
        // The summary is logged at info level under the Device tag, with the package on the
        // following line.
        assertTrue(log.read().contains("I/Device: Zendanor Next ${info.appVersion} (70)\nPackage: ru.zendanor.next"))
    }
}
