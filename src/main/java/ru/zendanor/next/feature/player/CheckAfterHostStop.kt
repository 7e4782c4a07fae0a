/*
 * Re-checks playback 800 ms after the host stops and pauses the controller again if it still
 * reports playing.
 */
package ru.zendanor.next.feature.player

import kotlinx.coroutines.delay
import ru.zendanor.next.core.player.PlayerController

internal suspend fun PlayerViewModel.checkAfterHostStop(controller: PlayerController) {
    delay(800)
    if (controller.state.value.isPlaying) {
        appLog.w("Player", "host stop: audio still active, pausing again")
        controller.pause()
    }
}
