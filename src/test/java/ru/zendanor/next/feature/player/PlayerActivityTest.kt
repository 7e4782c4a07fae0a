package ru.zendanor.next.feature.player

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.goOnline
import ru.zendanor.next.singleton
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.dlna.DlnaRepository
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackKind
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.feature.player.sources.SourceItem

@RunWith(AndroidJUnit4::class)
class PlayerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()
    private val series = PlaybackRequest.Content("s01", Section.SERIES, "Город огней", null, "", null, PlaybackSource.CATALOG)

    /** Fills the request store as a screen does and starts PlayerActivity with a plain Intent; watch sees its new view model. */
    private fun play(request: PlaybackRequest, engine: PlayerEngine? = PlayerEngine.VLC, watch: (PlayerViewModel) -> Unit = {}): ActivityController<PlayerActivity> {
        engine?.let { app.singleton<SettingsRepository>().setPlayerEngine(it) }
        app.singleton<PlaybackRequestStore>().set(request)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java)).create()
        watch(player.viewModel)
        return player.start().postCreate(null).resume().visible()
    }

    private val ActivityController<PlayerActivity>.viewModel get() = ViewModelProvider(get())[PlayerViewModel::class.java]
    private val ActivityController<PlayerActivity>.state get() = viewModel.state.value

    /** Runs the main looper on Robolectric's clock, with real time for the network, until the condition holds. */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Before
    fun online() = goOnline(app)

    private fun ActivityController<PlayerActivity>.press(vararg codes: Int) = codes.forEach {
        get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
        get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ActivityController<PlayerActivity>.playing(itemId: String) = await { state.current?.id == itemId && state.isPlaying && state.positionMs > 1_000 }

    @Test
    fun anEpisodePlaysAndItsProgressReachesTheHistoryAndTheLastPlaybackSnapshot() {
        play(series).playing("s01-s1-e1")
        val library = app.singleton<LibraryRepository>()
        await { runBlocking { library.allHistory() }.any { it.positionMs > 1_000 } }
        val history = runBlocking { library.allHistory() }.single()
        assertEquals(listOf("s01", "s01-s1-e1"), listOf(history.contentId, history.episodeId))
        val snapshot = app.singleton<LastPlaybackStore>().load()!!.session
        assertEquals("s01-s1-e1", snapshot.playlist.items[snapshot.playlist.selectedIndex].id)
        assertTrue(snapshot.positionMs > 1_000)
    }

    @Test
    fun autoNextMovesToTheNextEpisodeAtTheEnd() {
        val player = play(series)
        player.playing("s01-s1-e1")
        player.viewModel.seekTo(58_000)
        player.playing("s01-s1-e2")
    }

    @Test
    fun anEngineErrorWalksTheFallbackChainInOrderAndStopsAtItsLimit() {
        val missing = PlaybackRequest.Archive("Городской", "rec-missing", "Нет записи", "https://archive.example/rec/missing.ts")
        val variants = mutableListOf<String>()
        val player = play(missing, engine = null) { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Unconfined) {
                viewModel.state.map { "${it.engine}/${if (it.hardwareDecoding) "HW" else "SW"}" }.distinctUntilChanged().collect { variants += it }
            }
        }
        await { player.state.error != null }
        assertEquals("Не удалось воспроизвести видео (UNKNOWN)", player.state.error)
        assertEquals(listOf("EXO/HW", "EXO/SW", "VLC/HW", "VLC/SW", "EXO/HW", "EXO/SW", "VLC/HW", "VLC/SW", "EXO/HW"), variants)
    }

    @Test
    fun aTrackIsPickedFromTheTrackMenu() {
        val player = play(series)
        player.playing("s01-s1-e1")
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(TrackMenuUi(TrackMenuKind.AUDIO, listOf("Disable", "Track 1"), 0), player.state.trackMenu)
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(null, player.state.trackMenu)
        val libVlc = player.viewModel.controller.value!!.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        assertEquals(-1, (libVlc.get(player.viewModel.controller.value) as org.videolan.libvlc.MediaPlayer).audioTrack)
    }

    @Test
    fun keysMoveTheOverlayBlocksAndBackLeavesANestedBrowserLevelBeforeThePlayer() {
        val player = play(series)
        player.playing("s01-s1-e1")
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(OverlayBlock.DESCRIPTION, player.state.block)
        player.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        await { player.state.sourceState.items.firstOrNull() is SourceItem.Content }
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        player.playing("m01-p1")
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK)
        assertEquals(listOf(0, true), listOf(player.state.sourceDepth, player.state.overlayVisible))
        assertFalse(player.get().isFinishing)
        player.press(KeyEvent.KEYCODE_BACK)
        assertTrue(player.get().isFinishing)
    }

    @Test
    fun aLiveChannelAndADlnaFilePlay() {
        runBlocking { app.singleton<AuthManager>().login("ivan", "ivan123") }
        val channel = play(PlaybackRequest.Tv("101", PlaybackSource.TV_ALL))
        channel.playing("101")
        assertEquals(PlaybackKind.LIVE, channel.state.current?.kind)
        channel.pause().stop().destroy()
        val dlna = app.singleton<DlnaRepository>()
        val server = runBlocking { dlna.discover() }.first()
        val trailer = runBlocking { dlna.browse(server, "0") }.first { !it.container }
        val file = play(PlaybackRequest.Local(server.name, listOf(server.udn to trailer), trailer.id), engine = null)
        file.playing(trailer.id)
        assertEquals(PlayerEngine.VLC, file.state.engine)
    }

    @Test
    fun stoppingTheActivityPausesAndStartingItAgainResumes() {
        val player = play(series)
        player.playing("s01-s1-e1")
        player.pause().stop()
        assertFalse(player.state.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stoppedAt = player.state.positionMs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(stoppedAt, false), listOf(player.state.positionMs, player.state.isPlaying))
        player.start().resume()
        await { player.state.isPlaying && player.state.positionMs > stoppedAt }
    }
}
