/*
 * Persisted pairing of a playback session with its last update time.
 */
package ru.zendanor.next.core.player.resume

import ru.zendanor.next.core.player.session.PlaybackSession

data class LastPlaybackSnapshot(
    val session: PlaybackSession,
    val updatedAt: Long,
)
