/*
 * Runs PlayerActivity under Robolectric against the real app graph. Each test seeds the request
 * store, starts the activity by plain Intent and follows the PlayerViewModel state, mostly through
 * remote-control key events. The play helper records every engine/decoding variant the view model
 * starts, so the tests can assert fallback order. await steps Robolectric's main looper while real
 * threads reach the network. Every started controller is kept in started, and closePlayers closes
 * them after each test. The tests cover progress saving, auto-next, engine fallback, tracks,
 * overlay and source navigation, lifecycle pause, errors, messages and the offline wait.
 */
package ru.zendanor.next.feature.player

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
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
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.goOnline
import ru.zendanor.next.singleton
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.dlna.DlnaRepository
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.messages.ImportantMessageManager
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackChoiceStore
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackKind
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSessionStore
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.feature.player.sources.SourceItem
import ru.zendanor.next.feature.player.sources.SourceLevel

@RunWith(AndroidJUnit4::class)
class PlayerActivityTest {
    /**
     * The real application, so singletons fetched here are the ones the activity uses.
     */
    private val app = ApplicationProvider.getApplicationContext<ZendanorNextApp>()
    /**
     * No episode id is given. The tests below expect the first episode, "s01-s1-e1", to start.
     */
    private val series = PlaybackRequest.Content("s01", Section.SERIES, "Город огней", null, "", null, PlaybackSource.CATALOG)

    /** Each engine/decoding variant the view model has started, in order ("EXO/HW", ...). */
    private val variants = mutableListOf<String>()

    /** The players this test started, closed after it. */
    private val started = mutableListOf<ActivityController<PlayerActivity>>()

    /** Fills the request store as a screen does and starts PlayerActivity with a plain Intent, recording its variants. */
    private fun play(request: PlaybackRequest, engine: PlayerEngine? = PlayerEngine.VLC): ActivityController<PlayerActivity> {
        // A null engine leaves whatever the settings hold.
        engine?.let { app.singleton<SettingsRepository>().setPlayerEngine(it) }
        // The request must be stored before create, because the activity reads it there.
        app.singleton<PlaybackRequestStore>().set(request)
        // Only create runs here, so the view model exists and the collector can attach before
        // playback starts in start and resume.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java)).create()
        player.viewModel.run {
            // Unconfined runs the collector right away on each emission, so even a variant that
            // lasts briefly during fallback is recorded. distinctUntilChanged keeps position
            // updates from adding repeats.
            viewModelScope.launch(Dispatchers.Unconfined) {
                state.map { "${it.engine}/${if (it.hardwareDecoding) "HW" else "SW"}" }.distinctUntilChanged().collect { variants += it }
            }
        }
        // Added before the rest of the lifecycle runs, so closePlayers still closes it if a later
        // step throws.
        started += player
        return player.start().postCreate(null).resume().visible()
    }

    /**
     * The provider returns the activity's own view model instance from its store.
     */
    private val ActivityController<PlayerActivity>.viewModel get() = ViewModelProvider(get())[PlayerViewModel::class.java]
    /**
     * Reads the state value fresh on every access, so the conditions in await see changes.
     */
    private val ActivityController<PlayerActivity>.state get() = viewModel.state.value

    /** Runs the main looper on Robolectric's clock, with real time for the network, until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // A 60 s wall-clock limit. Breaking it throws "timed out" instead of hanging.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances Robolectric's clock by 100 ms of queued main-looper work per turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep lets network and decoder threads make progress between turns.
            Thread.sleep(10)
        }
    }

    @Before
    fun online() = goOnline(app)

    /**
     * Compose's UI dispatcher lives as long as the JVM: a recomposition still queued when Robolectric clears the main
     * looper would stop it for the tests that follow, so the players are closed and their last work run first.
     */
    @After
    fun closePlayers() {
        started.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends down and then up for each code and runs the looper after each pair, so each key is
     * handled before the next.
     */
    private fun ActivityController<PlayerActivity>.press(vararg codes: Int) = codes.forEach {
        get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
        get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Playing means this item is current, isPlaying is set and the position is past 1 s, so a
     * started but stalled player does not pass.
     */
    private fun ActivityController<PlayerActivity>.playing(itemId: String) = await { state.current?.id == itemId && state.isPlaying && state.positionMs > 1_000 }

    /** Presses the keys, then waits until the source level they asked for has loaded. */
    private fun ActivityController<PlayerActivity>.browse(vararg codes: Int) = press(*codes).also { await { !state.sourceState.isLoading } }

    /** Taps the button that shows [text] in the compose content under this view (once a frame has drawn it), as a finger would. */
    private fun View.tap(text: String) {
        // Lets a frame draw first, so the button's semantics node exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Collects every Compose root under the view, searching ViewGroups recursively.
        fun View.roots(): List<RootForTest> = if (this is RootForTest) listOf(this) else (this as? ViewGroup)?.children?.flatMap { it.roots() }?.toList().orEmpty()
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        // The first node whose Text holds exactly the string gets its OnClick run directly. No
        // match throws, and so does a node without a click action.
        roots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }
            .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anEpisodePlaysAndItsProgressReachesTheHistoryTheSessionAndTheLastPlaybackSnapshot() {
        play(series).playing("s01-s1-e1")
        val library = app.singleton<LibraryRepository>()
        // History is written asynchronously while playing, so the check waits for a saved position
        // past 1 s.
        await { runBlocking { library.allHistory() }.any { it.positionMs > 1_000 } }
        // single: the one episode played leaves exactly one history row.
        val history = runBlocking { library.allHistory() }.single()
        assertEquals(listOf("s01", "s01-s1-e1"), listOf(history.contentId, history.episodeId))
        val snapshot = app.singleton<LastPlaybackStore>().load()!!.session
        // The snapshot's selected item is the episode that played.
        assertEquals("s01-s1-e1", snapshot.playlist.items[snapshot.playlist.selectedIndex].id)
        assertTrue(snapshot.positionMs > 1_000)
        // The in-memory session store also holds a position past 1 s.
        assertTrue(app.singleton<PlaybackSessionStore>().session!!.positionMs > 1_000)
    }

    @Test
    fun autoNextMovesToTheNextEpisodeAtTheEnd() {
        val player = play(series)
        player.playing("s01-s1-e1")
        // Seeks to 58 000 ms. The end of the first episode must then start the second without any
        // key press.
        player.viewModel.seekTo(58_000)
        player.playing("s01-s1-e2")
    }

    @Test
    fun anEngineErrorWalksTheFallbackChainInOrderAndStopsAtItsLimit() {
        // An archive record whose URL points at a missing file, so every engine fails.
        val missing = PlaybackRequest.Archive("Городской", "rec-missing", "Нет записи", "https://archive.example/rec/missing.ts")
        // null leaves the settings untouched, and the first variant recorded is EXO/HW.
        val player = play(missing, engine = null)
        await { player.state.error != null }
        assertEquals("Не удалось воспроизвести видео (UNKNOWN)", player.state.error)
        // Nine starts: the four variants EXO/HW, EXO/SW, VLC/HW, VLC/SW run twice, then a ninth
        // EXO/HW, after which the error is shown.
        assertEquals(listOf("EXO/HW", "EXO/SW", "VLC/HW", "VLC/SW", "EXO/HW", "EXO/SW", "VLC/HW", "VLC/SW", "EXO/HW"), variants)
    }

    @Test
    fun aTrackIsPickedFromTheTrackMenu() {
        val player = play(series)
        player.playing("s01-s1-e1")
        // OK opens the overlay, three rights move to the track button, and OK opens it.
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // The audio menu has two entries, "Disable" and "Track 1", and the third field is 0.
        assertEquals(TrackMenuUi(TrackMenuKind.AUDIO, listOf("Disable", "Track 1"), 0), player.state.trackMenu)
        // OK picks "Disable" and closes the menu.
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(null, player.state.trackMenu)
        // Reads the controller's private mediaPlayer field by reflection to check libVLC itself.
        val libVlc = player.viewModel.controller.value!!.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        // In libVLC an audio track of -1 means audio is disabled.
        assertEquals(-1, (libVlc.get(player.viewModel.controller.value) as org.videolan.libvlc.MediaPlayer).audioTrack)
    }

    @Test
    fun keysMoveTheOverlayBlocksAndBackLeavesANestedBrowserLevelBeforeThePlayer() {
        val player = play(series)
        player.playing("s01-s1-e1")
        // OK opens the overlay, and two ups reach the description block.
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(OverlayBlock.DESCRIPTION, player.state.block)
        // Down, two rights and OK open a source list. The test waits until its first item is
        // content.
        player.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        await { player.state.sourceState.items.firstOrNull() is SourceItem.Content }
        // OK on that first content item plays a movie part, "m01-p1".
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        player.playing("m01-p1")
        // Back from a nested source level returns to depth 0 and keeps the overlay visible instead
        // of closing the player.
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK)
        assertEquals(listOf(0, true), listOf(player.state.sourceDepth, player.state.overlayVisible))
        assertFalse(player.get().isFinishing)
        // A second Back with nothing nested finishes the activity.
        player.press(KeyEvent.KEYCODE_BACK)
        assertTrue(player.get().isFinishing)
    }

    @Test
    fun aLiveChannelAndADlnaFilePlay() {
        // Live TV needs a signed-in account with TV access.
        runBlocking { app.singleton<AuthManager>().login("ivan", "ivan123") }
        val channel = play(PlaybackRequest.Tv("101", PlaybackSource.TV_ALL))
        channel.playing("101")
        assertEquals(PlaybackKind.LIVE, channel.state.current?.kind)
        // The channel player is closed before the DLNA player starts, so two players do not run at
        // once.
        channel.pause().stop().destroy()
        val dlna = app.singleton<DlnaRepository>()
        val server = runBlocking { dlna.discover() }.first()
        // The first non-container entry at the server root "0".
        val trailer = runBlocking { dlna.browse(server, "0") }.first { !it.container }
        val file = play(PlaybackRequest.Local(server.name, listOf(server.udn to trailer), trailer.id), engine = null)
        file.playing(trailer.id)
        // The local file plays on VLC. The channel play above had already set the engine to VLC.
        assertEquals(PlayerEngine.VLC, file.state.engine)
    }

    @Test
    fun stoppingTheActivityPausesAndStartingItAgainResumes() {
        val player = play(series)
        player.playing("s01-s1-e1")
        // Stop must pause playback.
        player.pause().stop()
        assertFalse(player.state.isPlaying)
        // After 1 s to settle, the position is recorded. Two more seconds must not move it or
        // restart playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stoppedAt = player.state.positionMs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(stoppedAt, false), listOf(player.state.positionMs, player.state.isPlaying))
        player.start().resume()
        // Resuming must play again and move past the stopped position.
        await { player.state.isPlaying && player.state.positionMs > stoppedAt }
    }

    @Test
    fun theTitlesSavedChoiceStartsItAndTheEngineAndDecodingAreSwitchedByHand() {
        // The choice is stored under "contentId:episodeId" with VLC and hardware off, so the item
        // starts as VLC/SW.
        app.singleton<PlaybackChoiceStore>().save("s01:s01-s1-e1", PlayerEngine.VLC, false)
        val player = play(series)
        player.playing("s01-s1-e1")
        // OK, right, OK switches decoding, and the same episode plays again as VLC/HW.
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        player.playing("s01-s1-e1")
        // Right, OK switches the engine to EXO/HW.
        player.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // dropWhile skips any variant before the saved choice took effect.
        assertEquals(listOf("VLC/SW", "VLC/HW", "EXO/HW"), variants.dropWhile { it != "VLC/SW" }.take(3))
        // Switching the engine by hand is written back to the settings.
        assertEquals(PlayerEngine.EXO, app.singleton<SettingsRepository>().settings.value.playerEngine)
    }

    @Test
    fun anEarlyEndFallsBackAlongTheChainUntilAnEnginePlaysTheItem() {
        // ExoPlayer plays the stand-in's three-second tone to its end: an end within the first five seconds is no real one.
        val player = play(series, engine = PlayerEngine.EXO)
        // The EXO variants end early, and the chain must reach VLC.
        await { player.state.engine == PlayerEngine.VLC }
        player.playing("s01-s1-e1")
        // Exactly three variants: both EXO ones end early, and VLC/HW is the one that plays.
        assertEquals(listOf("EXO/HW", "EXO/SW", "VLC/HW"), variants)
        assertEquals(null, player.state.error)
    }

    @Test
    fun theSourceMenuLeadsThroughSeasonsEpisodesTvAndFavouritesToAnotherItem() {
        runBlocking { app.singleton<AuthManager>().login("ivan", "ivan123") }
        val player = play(series)
        player.playing("s01-s1-e1")
        // Menu opens the source menu. Three rights and OK enter a level, and browse waits until it
        // has loaded.
        player.browse(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        player.browse(KeyEvent.KEYCODE_DPAD_CENTER)
        player.browse(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        player.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // The steps above pick season 2 and its second episode.
        player.playing("s01-s2-e2")
        // At depth 3 the choice closes the source menu, with no load left pending.
        assertEquals(listOf(3, false, false), listOf(player.state.sourceDepth, player.state.sourceState.isLoading, player.state.sourceMenuVisible))
        // Three Backs climb to the top. Two lefts and OK then open the TV level.
        player.browse(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("ТВ", player.state.sourceState.title)
        assertTrue(player.state.sourceState.items.all { it is SourceItem.Channel })
        // Back, left and OK, then OK and right with OK, lead to favourites and channel 103.
        player.browse(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        player.browse(KeyEvent.KEYCODE_DPAD_CENTER)
        player.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        player.playing("103")
        // A channel started from favourites gets a playlist with the favourites source.
        assertEquals(PlaybackSource.TV_FAVORITES, player.state.playlist?.source)
    }

    @Test
    fun aLongOkPressOnADlnaServerInTheSourcesBlockMakesThatServerAFavourite() {
        val player = play(series)
        player.playing("s01-s1-e1")
        // OK, up, five rights and OK open the DLNA servers from the sources block.
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, *IntArray(5) { KeyEvent.KEYCODE_DPAD_RIGHT }, KeyEvent.KEYCODE_DPAD_CENTER)
        await { player.state.sourceState.items.firstOrNull() is SourceItem.DlnaServerItem }
        val server = (player.state.sourceState.items.first() as SourceItem.DlnaServerItem).server
        // The overlay has hidden during the discovery: open it again, on the sources block.
        assertFalse(player.state.overlayVisible)
        player.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP)
        // One down time serves all three events, so they form a single held press.
        val down = SystemClock.uptimeMillis()
        // The first down has repeat count 0.
        player.get().dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0))
        // OK went down: the server opens while the key is held.
        await { player.state.sourceState.level == SourceLevel.DlnaServerLevel(server) }
        // The remote repeats the held key before it comes up.
        player.get().dispatchKeyEvent(KeyEvent(down, down + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1))
        // Up 700 ms after the down ends the press, and the long press stars the server.
        player.get().dispatchKeyEvent(KeyEvent(down, down + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // A server's favourite key is "dlna:" plus its udn plus ":0", the root object id.
        assertEquals(setOf("dlna:${server.udn}:0"), player.state.dlnaFavoriteKeys)
    }

    @Test
    fun anImportantMessagePausesPlaybackUntilItIsRead() {
        // A fresh device id, so this device has read none of the messages yet.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "wt-l-player-${System.nanoTime()}")
        val player = play(series)
        player.playing("s01-s1-e1")
        // The poll shows the messages, and playback must pause for them.
        runBlocking { app.singleton<ImportantMessageManager>().poll() }
        await { !player.state.isPlaying }
        val pausedAt = player.state.positionMs
        // Each message has its own dialog. The newest dialog's "Прочитано" is tapped twice, once
        // per message.
        repeat(2) { ShadowDialog.getLatestDialog().window!!.decorView.tap("Прочитано") }
        // Once both are read, playback resumes past where it paused.
        await { player.state.isPlaying && player.state.positionMs > pausedAt }
    }

    @Test
    fun theErrorPanelRetriesGoesOnToTheNextSourceAndExits() {
        val dlna = app.singleton<DlnaRepository>()
        val server = runBlocking { dlna.discover() }.first()
        val trailer = runBlocking { dlna.browse(server, "0") }.first { !it.container }
        val gone = trailer.copy(id = "gone", streamUrl = trailer.streamUrl!!.replaceAfterLast('/', "gone.mp4"))
        // The broken copy is first and selected, and the real trailer follows as the next source.
        val player = play(PlaybackRequest.Local(server.name, listOf(server.udn to gone, server.udn to trailer), gone.id))
        await { player.state.error != null }
        // play kept VLC by default, so the error names VLC.
        assertEquals("Не удалось воспроизвести видео (VLC_ERROR)", player.state.error)
        // Kept, so the retry check can tell that a new controller was built.
        val failed = player.viewModel.controller.value
        val panel = player.get().window.decorView
        panel.tap("Повторить")
        // The retry must build a new controller, compared by identity, and fail again.
        await { player.state.error != null && player.viewModel.controller.value !== failed }
        panel.tap("След. источник")
        // The next source is the real trailer, and it plays.
        player.playing(trailer.id)
        player.press(KeyEvent.KEYCODE_DPAD_UP)
        // After the up key the test waits for the error panel again, to leave through it.
        await { player.state.error != null }
        panel.tap("Выйти")
        assertTrue(player.get().isFinishing)
    }

    @Test
    fun offlineTheLoadWaitsForTheNetworkAndTriesAgainOnceOnline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val offline = ShadowNetworkCapabilities.newInstance()
        // Empty capabilities stand for no connection. Registered callbacks are told as well, as
        // the system would.
        val goOffline = {
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, offline)
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, offline) }
        }
        goOffline()
        app.singleton<PlaybackRequestStore>().set(PlaybackRequest.Tv("101", PlaybackSource.TV_ALL))
        // Not shown: the spinners of the wait ask for frames without end, and Robolectric's looper would run them for ever.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java)).create().start().also { started += it }
        // With no network the load waits instead of failing.
        await { player.state.networkWaiting }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five seconds later it still waits, with no error.
        assertEquals(listOf(true, null), listOf(player.state.networkWaiting, player.state.error))
        goOnline(app)
        await { player.state.error != null }
        // Once online the load runs again. No account is signed in here, so it ends with the
        // sign-in error.
        assertEquals(listOf(false, "Нужен вход Kraslan или Zendanor с ТВ-доступом"), listOf(player.state.networkWaiting, player.state.error))
        // The network drops and comes back: with no playlist there is nothing to retry, and the error stays shown.
        goOffline()
        goOnline(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing loads again, and the same error stays.
        assertEquals(listOf(false, "Нужен вход Kraslan или Zendanor с ТВ-доступом"), listOf(player.state.isLoading, player.state.error))
    }
}
