/*
 * Disposable effect result with an empty dispose, so disposing it releases nothing.
 */
package ru.zendanor.next.feature.player

import androidx.compose.runtime.DisposableEffectResult

private class PlayerScreenDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
