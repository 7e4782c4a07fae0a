/*
 * Reopens the last saved playback once the splash finishes, unless the user interacts first. After
 * a grace period of up to five seconds it waits for connectivity, then stores the snapshot as a
 * playback request before starting PlayerActivity.
 */
package ru.zendanor.next.feature.player

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import ru.zendanor.next.core.network.ConnectivityMonitor
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore

@Composable
fun StartupResumeEffect(
    lastPlayback: LastPlaybackStore,
    network: ConnectivityMonitor,
    requestStore: PlaybackRequestStore,
    userInteracted: StateFlow<Boolean>,
    splashFinished: Boolean,
    context: Context,
) {
    // Saved across recreation and set only after the player starts, so resume happens at most
    // once; returning early on interaction leaves it false.
    var launched by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(splashFinished) {
        // Keyed on splashFinished, so the effect reruns when it flips; it does nothing before the
        // splash ends or after a launch.
        if (!splashFinished || launched) return@LaunchedEffect
        val snapshot = lastPlayback.load() ?: return@LaunchedEffect
        val startedAt = SystemClock.elapsedRealtime()
        // Grace period: give the user a chance to interact before resuming playback.
        while (SystemClock.elapsedRealtime() - startedAt < STARTUP_RESUME_MAX_DELAY_MS && !userInteracted.value) {
            delay(100)
        }
        // The wait loop ends either by timeout or by interaction, so this check tells them apart.
        if (userInteracted.value) return@LaunchedEffect
        // Offline after the grace period: wait for a connection unless the user takes over.
        while (!network.online.value && !userInteracted.value) {
            delay(1_000)
        }
        if (userInteracted.value) return@LaunchedEffect
        requestStore.set(PlaybackRequest.Snapshot(snapshot))
        context.startActivity(Intent(context, PlayerActivity::class.java))
        launched = true
    }
}

private const val STARTUP_RESUME_MAX_DELAY_MS = 5_000L
