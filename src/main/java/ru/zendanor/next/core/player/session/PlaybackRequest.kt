/*
 * Describes what the player is asked to open, as one of a closed set of request kinds. Because the
 * interface is sealed, a when over a PlaybackRequest can cover every case without an else branch.
 */
package ru.zendanor.next.core.player.session

import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot

sealed interface PlaybackRequest {
    data class Content(
        val contentId: String,
        val section: Section,
        val title: String,
        val imageUrl: String?,
        val description: String,
        val episodeId: String? = null,
        val source: PlaybackSource,
    ) : PlaybackRequest

    data class Tv(
        val channelId: String,
        val source: PlaybackSource,
    ) : PlaybackRequest

    /**
     * Archive already holds a stream URL, not just an id. Its imageUrl defaults to null, so
     * callers may leave it out.
     */
    data class Archive(
        val channelName: String,
        val archiveId: String,
        val title: String,
        val streamUrl: String,
        val imageUrl: String? = null,
    ) : PlaybackRequest

    data class Snapshot(
        val snapshot: LastPlaybackSnapshot,
    ) : PlaybackRequest

    data class Local(
        val title: String,
        val entries: List<Pair<String, DlnaEntry>>,
        val selectedId: String,
    ) : PlaybackRequest
}
