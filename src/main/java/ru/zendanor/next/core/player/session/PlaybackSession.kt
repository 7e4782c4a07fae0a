/*
 * Pairs a playlist with a position and duration in milliseconds, both defaulting to zero.
 */
package ru.zendanor.next.core.player.session

data class PlaybackSession(
    val playlist: PlaybackPlaylist,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
)
