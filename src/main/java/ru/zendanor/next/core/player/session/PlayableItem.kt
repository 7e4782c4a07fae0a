/*
 * Describes one playable stream and its display metadata; the image, season and episode default to
 * null and the duration to zero.
 */
package ru.zendanor.next.core.player.session

data class PlayableItem(
    val id: String,
    val kind: PlaybackKind,
    val title: String,
    val subtitle: String = "",
    val streamUrl: String,
    val imageUrl: String? = null,
    val description: String = "",
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val durationMs: Long = 0L,
)
