/*
 * Checks that PlayerKeyReducer.reduce turns a PlayerKeyState and a PlayerKey into a
 * PlayerKeyResult that holds the next state and an action. It runs under Robolectric with a plain
 * Application. Each assertion builds a state, reduces one key, and compares either the whole
 * result or only its state or action. The tests cover three areas: keys while playing, moving
 * between overlay blocks and source levels, and the description block's scroll and timeline modes.
 */
package ru.zendanor.next.feature.player

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.feature.player.PlayerKeyReducer.reduce

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PlayerKeyReducerTest {
    /**
     * The base overlay state that the other cases copy. Only the phase differs from the defaults.
     */
    private val overlay = PlayerKeyState(phase = PlayerPhase.OVERLAY)

    @Test
    fun whilePlayingKeysOpenTheOverlaySwitchItemsAndSeek() {
        // The input has block SOURCES, but the expected state is plain `overlay`, so opening the
        // overlay also sets the block back to its default.
        assertEquals(PlayerKeyResult(overlay, PlayerAction.OpenOverlay), reduce(PlayerKeyState(block = OverlayBlock.SOURCES), PlayerKey.BACK))
        assertEquals(PlayerAction.Previous, reduce(PlayerKeyState(), PlayerKey.UP).action)
        assertEquals(PlayerAction.Next, reduce(PlayerKeyState(), PlayerKey.DOWN).action)
        // LEFT asks for a seek of -10_000 (a step back).
        assertEquals(PlayerAction.SeekBy(-10_000), reduce(PlayerKeyState(), PlayerKey.LEFT).action)
    }

    @Test
    fun blocksStopAtTheEdgesAndBackLeavesSourceLevelsBeforeThePlayer() {
        // DOWN on the default block returns the same state, yet it still reports MoveBlock, so the
        // block is pinned at that edge.
        assertEquals(PlayerKeyResult(overlay, PlayerAction.MoveBlock), reduce(overlay, PlayerKey.DOWN))
        val description = overlay.copy(block = OverlayBlock.DESCRIPTION)
        assertEquals(PlayerKeyResult(description, PlayerAction.MoveBlock), reduce(overlay.copy(block = OverlayBlock.SOURCES), PlayerKey.UP))
        // UP on DESCRIPTION changes nothing, which is the opposite edge.
        assertEquals(description, reduce(description, PlayerKey.UP).state)
        val nested = overlay.copy(block = OverlayBlock.SOURCES, sourceDepth = 2)
        // BACK inside SOURCES climbs one source level at a time, for example from depth 2 to 1
        // with SourceUp. Only at depth 0 does it exit the player.
        assertEquals(PlayerKeyResult(nested.copy(sourceDepth = 1), PlayerAction.SourceUp), reduce(nested, PlayerKey.BACK))
        assertEquals(PlayerAction.ExitPlayer, reduce(nested.copy(sourceDepth = 0), PlayerKey.BACK).action)
        // Outside the SOURCES block, sourceDepth is ignored and BACK exits straight away.
        assertEquals(PlayerAction.ExitPlayer, reduce(overlay.copy(sourceDepth = 2), PlayerKey.BACK).action)
    }

    @Test
    fun timelineModeComesBeforeInfoScrollAndOnlyBackLeavesScrolling() {
        // The first OK on the description turns on infoScrollMode and reports Activate. A second
        // OK, on the next line, keeps the state and reports no action.
        assertEquals(PlayerKeyResult(description(infoScrollMode = true), PlayerAction.Activate), reduce(description(), PlayerKey.OK))
        assertEquals(PlayerKeyResult(description(infoScrollMode = true)), reduce(description(infoScrollMode = true), PlayerKey.OK))
        assertEquals(PlayerAction.ScrollInfo, reduce(description(infoScrollMode = true), PlayerKey.DOWN).action)
        // BACK only drops infoScrollMode, leaving the overlay on the same block.
        assertEquals(PlayerKeyResult(description()), reduce(description(infoScrollMode = true), PlayerKey.BACK))
        val both = description(infoScrollMode = true).copy(timelineMode = true)
        // When both modes are on, the timeline is handled first. DOWN clears timelineMode and
        // moves to SOURCES, while infoScrollMode stays true.
        assertEquals(PlayerKeyResult(both.copy(block = OverlayBlock.SOURCES, timelineMode = false), PlayerAction.MoveBlock), reduce(both, PlayerKey.DOWN))
        // With the timeline on, OK only clears timelineMode.
        assertEquals(PlayerKeyResult(both.copy(timelineMode = false)), reduce(both, PlayerKey.OK))
    }

    private fun description(infoScrollMode: Boolean = false) = overlay.copy(block = OverlayBlock.DESCRIPTION, infoScrollMode = infoScrollMode)
}
