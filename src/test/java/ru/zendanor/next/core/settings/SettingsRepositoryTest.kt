/*
 * Writes every setting through the app's SettingsRepository, then reads them back both from the
 * live settings flow and from a second repository built on the same application. It then resets
 * and checks that both views return to the defaults. The second repository shows that the values
 * are persisted, not only held in memory.
 */
package ru.zendanor.next.core.settings

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.core.history.HistorySyncRepository
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.injected

@RunWith(AndroidJUnit4::class)
class SettingsRepositoryTest {
    @Test
    fun writesEachSettingReadsItBackAndResets() {
        // No @Config application is given here, so Robolectric starts the real ZendanorNextApp and
        // its injected graph.
        val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()
        // The app's one SettingsRepository, as Hilt handed it to history sync.
        val settings = app.historySyncPoller.injected<HistorySyncRepository>("sync").injected<SettingsRepository>("settings")
        settings.setTheme(ThemeMode.LIGHT)
        settings.setTileSize(TileSize.MEDIUM)
        settings.setStartScreen(StartScreen.TV)
        settings.setPlayerEngine(PlayerEngine.VLC)
        settings.setAutoNext(false)
        settings.setResumePlayback(false)
        settings.setHardwareAcceleration(HardwareAcceleration.OFF)
        settings.setDeblocking(Deblocking.ON)
        settings.setChroma(Chroma.YUV422)
        settings.setSubtitleEncoding(SubtitleEncoding.CP1251)
        settings.setAudioOutput(AudioOutput.OPENSL)
        settings.setBufferSize(BufferSize.LARGE)
        // The sync id is written with spaces around it. The expected AppSettings below holds it
        // trimmed.
        settings.setSyncId("  zh-ivan-01 ")
        val written = AppSettings(
            ThemeMode.LIGHT, TileSize.MEDIUM, StartScreen.TV, PlayerEngine.VLC, false, false, HardwareAcceleration.OFF,
            Deblocking.ON, Chroma.YUV422, SubtitleEncoding.CP1251, AudioOutput.OPENSL, BufferSize.LARGE, "zh-ivan-01",
        )
        // Every setter has already updated the flow, so the whole AppSettings compares equal at
        // once.
        assertEquals(written, settings.settings.value)
        // A new repository has no in-memory state of its own and can only see these values if they
        // were stored.
        assertEquals(written, SettingsRepository(app).settings.value)
        settings.reset()
        // After reset the flow equals AppSettings(), the data class with every default.
        assertEquals(AppSettings(), settings.settings.value)
        // The stored values are cleared too, so a fresh repository also starts from the defaults.
        assertEquals(AppSettings(), SettingsRepository(app).settings.value)
    }
}
