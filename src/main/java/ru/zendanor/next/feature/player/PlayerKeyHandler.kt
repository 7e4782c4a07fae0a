/*
 * Turns Compose key events into player actions and returns true when it consumes one. OK (Enter or
 * D-pad center) acts on release: the first key down stamps the time (a held key's repeats keep it)
 * and key up measures the hold. A hold of 600 ms or more while the sources overlay is visible
 * toggles a favorite instead of sending OK.
 */
package ru.zendanor.next.feature.player

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.launch

private class PlayerKeyHandler(
    private val viewModel: PlayerViewModel,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val okDownAt: androidx.compose.runtime.MutableLongState,
    private val state: androidx.compose.runtime.State<PlayerUiState>,
    private val descriptionScroll: androidx.compose.foundation.ScrollState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val isOkKey = event.key == Key.Enter || event.key == Key.DirectionCenter
        if (isOkKey && event.type == KeyEventType.KeyDown) {
            if (event.nativeKeyEvent.repeatCount == 0) okDownAt.longValue = android.os.SystemClock.elapsedRealtime()
            return true
        }
        if (isOkKey && event.type == KeyEventType.KeyUp) {
            val held = android.os.SystemClock.elapsedRealtime() - okDownAt.longValue
            // For example, down at 1000 and up at 1700 gives 700, which counts as a long press.
            if (held >= 600L && state.value.overlayVisible && state.value.block == OverlayBlock.SOURCES) {
                viewModel.toggleSourceFavorite()
            } else {
                viewModel.onKey(PlayerKey.OK)
            }
            okDownAt.longValue = 0L
            return true
        }
        // Non-OK key-ups and other event types pass on unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        if (event.key == Key.Spacebar) {
            viewModel.togglePlay()
            return true
        }
        // Keys with no PlayerKey mapping return false so that others may handle them.
        val key = event.key.toPlayerKey() ?: return false
        if (state.value.infoScrollMode && (key == PlayerKey.UP || key == PlayerKey.DOWN)) {
            // In info scroll mode, UP and DOWN scroll the description by 140 px per press instead
            // of reaching the view model.
            scope.launch { descriptionScroll.scrollBy(if (key == PlayerKey.UP) -140f else 140f) }
            return true
        }
        viewModel.onKey(key)
        return true
    }
}
