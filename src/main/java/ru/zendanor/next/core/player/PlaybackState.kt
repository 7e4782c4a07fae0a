package ru.zendanor.next.core.player

/**
 * A snapshot of player status published through PlayerController.state; the defaults describe an
 * idle player with nothing loaded.
 */
data class PlaybackState(
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isBuffering: Boolean = false,
    val videoRendered: Boolean = false,
    val videoTrackDetected: Boolean = false,
    val error: String? = null,
    val ended: Boolean = false,
)
