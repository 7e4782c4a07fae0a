/*
 * Builds the playlist for a catalog content item, optionally starting at a given episode.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackSource

/**
 * Unpacks the item's fields for playlists.content and always tags the request with the CATALOG
 * source.
 */
internal suspend fun PlayerViewModel.contentPlaylist(content: ContentItem, episodeId: String?): Result<PlaybackPlaylist> = playlists.content(
    content.id,
    content.section,
    content.title,
    content.imageUrl,
    content.description,
    episodeId,
    PlaybackSource.CATALOG
)
