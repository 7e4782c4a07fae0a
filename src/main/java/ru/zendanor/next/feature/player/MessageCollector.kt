/*
 * Pauses VOD playback while a stored message is shown and resumes it when the flow emits null. The
 * playingBeforeMessage flag makes it resume only playback that it paused.
 */
package ru.zendanor.next.feature.player

import kotlinx.coroutines.flow.FlowCollector
import ru.zendanor.next.core.messages.StoredMessage
import ru.zendanor.next.core.player.session.PlaybackKind

internal class MessageCollector(
    private val viewModel: PlayerViewModel,
) : FlowCollector<StoredMessage?> {
    override suspend fun emit(message: StoredMessage?) {
        val current = viewModel._state.value.current
        val controller = viewModel._controller.value
        // Other playback kinds keep playing. A message that arrives while playback is already
        // paused sets no flag.
        if (message != null && current?.kind == PlaybackKind.VOD && controller?.state?.value?.isPlaying == true) {
            viewModel.playingBeforeMessage = true
            controller.pause()
        } else if (message == null && viewModel.playingBeforeMessage) {
            viewModel.playingBeforeMessage = false
            controller?.play()
        }
    }
}
