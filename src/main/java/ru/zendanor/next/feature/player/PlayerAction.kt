/*
 * Effects the key reducer asks the player to carry out. The reducer changes only the key state, so
 * everything else is described by one of these.
 */
package ru.zendanor.next.feature.player

sealed interface PlayerAction {
    data object OpenOverlay : PlayerAction
    data object CloseOverlay : PlayerAction
    data object MoveBlock : PlayerAction
    /**
     * Signed step within the focused block: -1 for LEFT, 1 for RIGHT.
     */
    data class MoveInsideBlock(val delta: Int) : PlayerAction
    data object ScrollInfo : PlayerAction
    data object Activate : PlayerAction
    data object SourceUp : PlayerAction
    data object Next : PlayerAction
    data object Previous : PlayerAction
    /**
     * Offset in milliseconds, negative to go back, so the reducer's 10_000 means ten seconds.
     */
    data class SeekBy(val deltaMs: Long) : PlayerAction
    data object ExitPlayer : PlayerAction
}
