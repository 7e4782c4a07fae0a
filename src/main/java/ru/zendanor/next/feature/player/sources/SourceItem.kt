/*
 * Each browser row is one variant of this sealed interface, so a when over SourceItem can cover
 * every case without an else branch; the variants wrap core model, TV and DLNA types.
 */
package ru.zendanor.next.feature.player.sources

import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.dlna.DlnaFavorite
import ru.zendanor.next.core.dlna.DlnaServer
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.tv.TvChannel

/**
 * Entry in a source browser list.
 */
sealed interface SourceItem {
    data class Category(val category: SourceCategory) : SourceItem
    data class Channel(val channel: TvChannel) : SourceItem
    data class Content(val item: ContentItem) : SourceItem
    data class SeasonItem(val content: ContentItem, val season: Season) : SourceItem
    /**
     * Keeps the parent content and season with the episode, so one row carries its whole path.
     */
    data class EpisodeItem(
        val content: ContentItem,
        val season: Season,
        val episode: Episode,
    ) : SourceItem
    data class DlnaServerItem(val server: DlnaServer) : SourceItem
    /**
     * DLNA container and video rows store the owning server beside the entry.
     */
    data class DlnaContainerItem(
        val server: DlnaServer,
        val entry: DlnaEntry,
    ) : SourceItem
    data class DlnaVideoItem(
        val server: DlnaServer,
        val entry: DlnaEntry,
    ) : SourceItem
    data class DlnaFavoriteItem(val favorite: DlnaFavorite) : SourceItem
    data class FavoritesSectionItem(val section: FavoriteSection) : SourceItem
    /**
     * Payload-free singleton; every LoadMore row is the same object.
     */
    data object LoadMore : SourceItem
}
