/*
 * Waits, for at most 800 ms, until a controller no longer reports playing. It is the bounded wait
 * PlayerViewModel.onHostStop runs after pausing, before it logs that playback has stopped.
 */
package ru.zendanor.next.feature.player

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import ru.zendanor.next.core.player.PlayerController

internal suspend fun PlayerController.awaitVisualStop() {
    withTimeoutOrNull(800) { state.first { !it.isPlaying } }
}
