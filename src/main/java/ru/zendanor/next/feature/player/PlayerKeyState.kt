/*
 * Holds phase, overlay block, source depth and scroll/timeline flags; defaults to playing on
 * controls.
 */
package ru.zendanor.next.feature.player

data class PlayerKeyState(
    val phase: PlayerPhase = PlayerPhase.PLAYING,
    val block: OverlayBlock = OverlayBlock.CONTROLS,
    val sourceDepth: Int = 0,
    val infoScrollMode: Boolean = false,
    val timelineMode: Boolean = false,
)
