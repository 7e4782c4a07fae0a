/*
 * Draws the player screen and turns remote-control and keyboard keys into PlayerViewModel calls.
 * The screen layers are stacked in order: the video surface, a network-waiting banner, a loading
 * spinner, an error panel, and then the overlay. Key-downs are checked in a fixed order: Menu
 * first, then an open source menu, then an open track menu, then keys that map to PlayerKey, and
 * last the media keys. For the OK key, okDownAt is shared between the KeyDown and KeyUp branches
 * so the view model is told how long the key was held. About three seconds after playback with a
 * video track starts, the current video view is sampled and the result is passed to the view
 * model.
 */
package ru.zendanor.next.feature.player

import android.os.SystemClock
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import org.videolan.libvlc.util.VLCVideoLayout
import ru.zendanor.next.core.player.ExoController
import ru.zendanor.next.core.player.PlayerController
import ru.zendanor.next.core.player.VideoFrameProbe
import ru.zendanor.next.core.player.VlcController

@Composable
fun PlayerScreen(
    viewModel: PlayerViewModel,
    onExit: () -> Unit
) {
    // Both collected flows cause recomposition. The keyed effect and surface below restart when
    // the controller or state changes.
    val state by viewModel.state.collectAsState()
    val controller by viewModel.controller.collectAsState()
    val focusRequester = remember { FocusRequester() }
    val descriptionScroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Holds the uptime-millis timestamp of the last OK key-down. A value of 0 means no press is
    // pending, and it is reset to 0 on key-up.
    var okDownAt by remember { mutableLongStateOf(0L) }
    // Holds the latest native view that VideoSurface reported. It is read only by the frame probe
    // effect.
    var videoView by remember { mutableStateOf<View?>(null) }

    // While loading or showing an error, system Back leaves the screen at once. Otherwise it goes
    // to the view model as PlayerKey.BACK.
    BackHandler {
        if (state.isLoading || state.error != null) {
            onExit()
        } else {
            viewModel.onKey(PlayerKey.BACK)
        }
    }

    // Focus is requested before collect because collect suspends for as long as this composition
    // lives. Each exit event calls onExit.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        viewModel.exitEvents.collect { onExit() }
    }

    // A change to any of these keys cancels the pending delay and starts again. For example,
    // pausing 2 s in cancels the probe, and resuming starts a fresh 3 s wait.
    LaunchedEffect(controller, state.isPlaying, state.videoTrackDetected, state.surfaceGeneration) {
        if (!state.isPlaying || !state.videoTrackDetected) {
            return@LaunchedEffect
        }
        delay(3_000)
        // The delegated state is read again after the wait, so this sees the current isPlaying
        // value and not the one from launch time.
        if (!state.isPlaying) {
            return@LaunchedEffect
        }
        // The view is whichever one VideoSurface reported last. It stays null if no surface has
        // been created yet.
        viewModel.onFrameProbe(VideoFrameProbe.probe(videoView))
    }

    DisposableEffect(Unit) {
        onDispose { }
    }

    // onPreviewKeyEvent gets keys before any focused child in the overlay, so keys consumed here
    // never reach that child.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                val key = event.key
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        // Menu always opens the source menu, even while the track menu is visible,
                        // because it is checked first.
                        if (key == Key.Menu) {
                            viewModel.openSourceMenu()
                            return@onPreviewKeyEvent true
                        }
                        // While either menu is visible, every key-down is consumed by that menu's
                        // handler. This means media keys and mapped keys do nothing until the menu
                        // closes.
                        if (state.sourceMenuVisible) {
                            handleSourceMenuKey(key, viewModel)
                            return@onPreviewKeyEvent true
                        }
                        if (state.trackMenu != null) {
                            handleTrackMenuKey(key, viewModel)
                            return@onPreviewKeyEvent true
                        }
                        // A remote repeats a held key: OK acts on its first key-down only, so the
                        // hold is measured from there.
                        if ((key == Key.Enter || key == Key.DirectionCenter) && event.nativeKeyEvent.repeatCount > 0) {
                            return@onPreviewKeyEvent true
                        }
                        val mapped = key.toPlayerKey()
                        if (mapped != null) {
                            viewModel.onKey(mapped)
                            if (mapped == PlayerKey.OK) {
                                // The event time is used when present, with uptime as the
                                // fallback. Both use the uptimeMillis base, so the KeyUp
                                // arithmetic below stays consistent.
                                okDownAt = event.nativeKeyEvent.eventTime.takeIf { it > 0 }
                                    ?: SystemClock.uptimeMillis()
                            }
                            true
                        } else when (key) {
                            Key.Back, Key.Escape -> {
                                viewModel.onKey(PlayerKey.BACK)
                                true
                            }
                            Key.Spacebar, Key.MediaPlayPause -> { viewModel.togglePlay(); true }
                            Key.MediaPlay -> { viewModel.play(); true }
                            Key.MediaPause -> { viewModel.pause(); true }
                            // Rewind and fast-forward seek by 10,000 ms, which is 10 s.
                            Key.MediaRewind -> { viewModel.seekBy(-10_000); true }
                            Key.MediaFastForward -> { viewModel.seekBy(10_000); true }
                            Key.Tab -> { viewModel.toggleOverlay(); true }
                            Key.MoveHome -> { viewModel.jumpTrack(-1); true }
                            Key.MoveEnd -> { viewModel.jumpTrack(1); true }
                            else -> false
                        }
                    }
                    // Only Enter and DirectionCenter key-ups are consumed, since toPlayerKey maps
                    // both to OK. This branch does not check the menu flags, so onOkKeyUp also
                    // fires while a menu is open.
                    KeyEventType.KeyUp -> if (key == Key.Enter || key == Key.DirectionCenter) {
                        // If no key-down was recorded, for example because it went to a menu
                        // handler, downAt falls back to the key-up time itself. The duration then
                        // comes out near 0.
                        val downAt = okDownAt.takeIf { it > 0 }
                            ?: event.nativeKeyEvent.eventTime.takeIf { it > 0 }
                            ?: SystemClock.uptimeMillis()
                        // The longer of the two elapsed times is used. For example, down at 1000,
                        // key-up eventTime 1600 and now 1650 gives max(600, 650) = 650 ms.
                        val duration = (event.nativeKeyEvent.eventTime - downAt)
                            .coerceAtLeast(SystemClock.uptimeMillis() - downAt)
                        okDownAt = 0L
                        viewModel.onOkKeyUp(duration)
                        true
                    } else false
                    else -> false
                }
            }
    ) {
        // Recreate the video surface whenever the engine, decoding mode or surface generation changes.
        key("${state.engine}:${state.hardwareDecoding}:${state.surfaceGeneration}") {
            // Each newly created or updated native view is stored in videoView for the frame
            // probe.
            VideoSurface(
                controller = controller,
                onView = { videoView = it }
            )
        }

        if (state.networkWaiting) {
            NetworkWaitingBanner(
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 12.dp)
            )
        }

        if (state.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color.White
            )
        }

        // The error panel dims the video with 80% black and offers three actions: retry the
        // current source, skip to the next one, or request exit. Exit goes through the view model,
        // and its exitEvents lead back to onExit.
        state.error?.let { err ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.8f)),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(err, color = Color.White, style = MaterialTheme.typography.titleMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        TextButton(onClick = viewModel::retryCurrent) { Text("Повторить") }
                        TextButton(onClick = viewModel::skipToNext) { Text("След. источник") }
                        TextButton(onClick = { viewModel.requestExit() }) { Text("Выйти") }
                    }
                }
            }
        }

        // The overlay gets the whole state plus view-model callbacks. The same descriptionScroll
        // is kept across the overlay being shown and hidden because it is remembered here.
        if (state.overlayVisible) {
            PlayerOverlay(
                state = state,
                controller = controller,
                onPlayPause = viewModel::togglePlay,
                onSeek = viewModel::seekTo,
                onSeekBy = viewModel::seekBy,
                onSelectEngine = viewModel::setEngine,
                onSelectHardware = viewModel::setHardware,
                onSourceActivate = viewModel::activateSource,
                onSourceMove = viewModel::moveSource,
                onSourceUp = viewModel::sourceUp,
                onSourceLongPress = viewModel::toggleSourceFavorite,
                onOpenAudio = { viewModel.openTrackMenu(TrackMenuKind.AUDIO) },
                onOpenSubtitles = { viewModel.openTrackMenu(TrackMenuKind.SUBTITLES) },
                onTrackMove = viewModel::moveTrackMenu,
                onTrackSelect = viewModel::selectTrackMenu,
                onTrackClose = viewModel::closeTrackMenu,
                descriptionScroll = descriptionScroll
            )
        }
    }
}

/**
 * Chooses the native view by the controller's type. factory runs once per key() block in
 * PlayerScreen, and update runs again on recomposition to rebind the player or re-attach the
 * layout. Both paths report the view through onView. A null controller or any other type draws
 * nothing and leaves videoView unchanged.
 */
@Composable
private fun VideoSurface(
    controller: PlayerController?,
    onView: (View) -> Unit
) {
    when (controller) {
        is ExoController -> {
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        player = controller.player
                        // The built-in controls are turned off because PlayerOverlay draws the
                        // controls. RESIZE_MODE_FIT letterboxes the video instead of cropping it.
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        keepScreenOn = true
                        setEnableComposeSurfaceSyncWorkaround(true)
                        onView(this)
                    }
                },
                update = { view ->
                    view.player = controller.player
                    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    onView(view)
                },
                modifier = Modifier.fillMaxSize()
            )
        }
        is VlcController -> {
            // The VLC controller attaches itself to the layout, instead of being assigned like
            // ExoPlayer's player property.
            AndroidView(
                factory = { ctx ->
                    VLCVideoLayout(ctx).also { layout ->
                        controller.attach(layout)
                        onView(layout)
                    }
                },
                update = { layout -> controller.attach(layout); onView(layout) },
                modifier = Modifier.fillMaxSize()
            )
        }
        else -> { }
    }
}

/**
 * A 999 dp corner radius is larger than half the row's height, so both ends of the banner are
 * fully round.
 */
@Composable
private fun NetworkWaitingBanner(
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(Color.Black.copy(alpha = 0.72f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = Color.White
        )
        Text(
            text = "Ожидание сети…",
            color = Color.White,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Only directions and OK are mapped to PlayerKey. A null result sends the key on to the media-key
 * checks in PlayerScreen.
 */
internal fun Key.toPlayerKey(): PlayerKey? = when (this) {
    Key.DirectionUp -> PlayerKey.UP
    Key.DirectionDown -> PlayerKey.DOWN
    Key.DirectionLeft -> PlayerKey.LEFT
    Key.DirectionRight -> PlayerKey.RIGHT
    // Enter and DirectionCenter both count as OK, which is why the KeyUp branch checks these same
    // two keys.
    Key.Enter, Key.DirectionCenter -> PlayerKey.OK
    else -> null
}
