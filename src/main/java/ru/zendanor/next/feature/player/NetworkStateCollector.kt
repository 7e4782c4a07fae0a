/*
 * Reacts to a stream of online/offline flags by pausing playback when the network drops and
 * resuming it on reconnect. It shares the pendingResume flag with PlayerViewModel, so it only
 * resumes playback that it paused itself.
 */
package ru.zendanor.next.feature.player

import kotlinx.coroutines.flow.FlowCollector

internal class NetworkStateCollector(
    private val viewModel: PlayerViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(online: Boolean) {
        if (!online) {
            // Потеря сети: приостанавливаем воспроизведение и помним, что
            // надо вернуть его, когда соединение восстановится.
            val controller = viewModel._controller.value
            if (controller?.state?.value?.isPlaying == true) {
                viewModel.pendingResume = true
                controller.pause()
                viewModel.appLog.i("Player", "network lost: paused for reconnect")
            }
        } else if (viewModel.pendingResume && viewModel.hostActive) {
            viewModel.pendingResume = false
            val controller = viewModel._controller.value ?: return
            viewModel.appLog.i("Player", "network restored: resuming playback")
            if (controller.state.value.error != null) {
                // Плеер в состоянии ошибки: перезапускаем текущий элемент.
                viewModel.retryCurrent()
            } else {
                // Ошибки не было: возобновляем с текущей позиции.
                controller.seekTo(controller.state.value.positionMs.coerceAtLeast(0))
                controller.play()
            }
        }
    }
}
