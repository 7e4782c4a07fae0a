/*
 * Turns one remote key press into the next key state plus an optional action, without side
 * effects. Modes are checked in a fixed priority: playing, then timeline mode, then info scroll
 * mode, then plain overlay navigation. The caller must keep the returned state and pass it to the
 * next call, and it must perform the action, because the reducer performs none itself.
 */
package ru.zendanor.next.feature.player

object PlayerKeyReducer {
    fun reduce(state: PlayerKeyState, key: PlayerKey): PlayerKeyResult {
        // While playing, OK or BACK opens the overlay focused on CONTROLS. The arrow keys keep the
        // state as it is and switch item or seek ten seconds.
        if (state.phase == PlayerPhase.PLAYING) {
            return when (key) {
                PlayerKey.OK, PlayerKey.BACK -> PlayerKeyResult(
                    state.copy(phase = PlayerPhase.OVERLAY, block = OverlayBlock.CONTROLS),
                    PlayerAction.OpenOverlay
                )
                PlayerKey.UP -> PlayerKeyResult(state, PlayerAction.Previous)
                PlayerKey.DOWN -> PlayerKeyResult(state, PlayerAction.Next)
                PlayerKey.LEFT -> PlayerKeyResult(state, PlayerAction.SeekBy(-10_000))
                PlayerKey.RIGHT -> PlayerKeyResult(state, PlayerAction.SeekBy(10_000))
            }
        }
        // This check comes before info scroll mode, so timeline mode wins if both flags are set.
        // UP and DOWN leave timeline mode and move the block in one step. OK and BACK only leave
        // timeline mode and return no action.
        if (state.timelineMode) {
            return when (key) {
                PlayerKey.BACK, PlayerKey.OK -> PlayerKeyResult(state.copy(timelineMode = false))
                PlayerKey.UP -> PlayerKeyResult(state.copy(block = previous(state.block), timelineMode = false), PlayerAction.MoveBlock)
                PlayerKey.DOWN -> PlayerKeyResult(state.copy(block = next(state.block), timelineMode = false), PlayerAction.MoveBlock)
                PlayerKey.LEFT -> PlayerKeyResult(state, PlayerAction.MoveInsideBlock(-1))
                PlayerKey.RIGHT -> PlayerKeyResult(state, PlayerAction.MoveInsideBlock(1))
            }
        }
        // Only BACK leaves info scroll mode. LEFT, RIGHT and OK are swallowed: the state comes
        // back unchanged with a null action.
        if (state.infoScrollMode) return when (key) {
            PlayerKey.BACK -> PlayerKeyResult(state.copy(infoScrollMode = false))
            PlayerKey.UP, PlayerKey.DOWN -> PlayerKeyResult(state, PlayerAction.ScrollInfo)
            else -> PlayerKeyResult(state)
        }
        return when (key) {
            PlayerKey.UP -> PlayerKeyResult(state.copy(block = previous(state.block)), PlayerAction.MoveBlock)
            PlayerKey.DOWN -> PlayerKeyResult(state.copy(block = next(state.block)), PlayerAction.MoveBlock)
            PlayerKey.LEFT -> PlayerKeyResult(state, PlayerAction.MoveInsideBlock(-1))
            PlayerKey.RIGHT -> PlayerKeyResult(state, PlayerAction.MoveInsideBlock(1))
            PlayerKey.OK -> when (state.block) {
                // Activating the description switches to scrolling its text
                OverlayBlock.DESCRIPTION -> PlayerKeyResult(state.copy(infoScrollMode = true), PlayerAction.Activate)
                else -> PlayerKeyResult(state, PlayerAction.Activate)
            }
            // Steps out of source levels one at a time, so depth 2 becomes 1 and SourceUp is
            // emitted. At depth 0, or in any other block, BACK exits the player.
            PlayerKey.BACK -> if (state.block == OverlayBlock.SOURCES && state.sourceDepth > 0) {
                PlayerKeyResult(state.copy(sourceDepth = state.sourceDepth - 1), PlayerAction.SourceUp)
            } else PlayerKeyResult(state, PlayerAction.ExitPlayer)
        }
    }
    /**
     * Clamped at the top: UP on DESCRIPTION keeps DESCRIPTION, yet MoveBlock is still emitted.
     */
    private fun previous(current: OverlayBlock) = when (current) {
        OverlayBlock.DESCRIPTION -> OverlayBlock.DESCRIPTION
        OverlayBlock.SOURCES -> OverlayBlock.DESCRIPTION
        OverlayBlock.CONTROLS -> OverlayBlock.SOURCES
    }
    /**
     * Clamped at the bottom: DOWN on CONTROLS keeps CONTROLS, yet MoveBlock is still emitted.
     */
    private fun next(current: OverlayBlock) = when (current) {
        OverlayBlock.DESCRIPTION -> OverlayBlock.SOURCES
        OverlayBlock.SOURCES -> OverlayBlock.CONTROLS
        OverlayBlock.CONTROLS -> OverlayBlock.CONTROLS
    }
}
