/*
 * Each variant names one place in the source browser and carries what that place needs: a Season
 * keeps its parent ContentItem, and a DLNA container keeps its server beside the container id.
 */
package ru.zendanor.next.feature.player.sources

import ru.zendanor.next.core.dlna.DlnaServer
import ru.zendanor.next.core.model.ContentItem

/** Source-browser hierarchy: category → series → season, plus favorites and DLNA levels. */
sealed interface SourceLevel {
    data object Root : SourceLevel
    data class Category(val category: SourceCategory) : SourceLevel
    data class Series(val content: ContentItem) : SourceLevel
    /**
     * The season type is written fully qualified because the nested Season variant would otherwise
     * shadow it.
     */
    data class Season(val content: ContentItem, val season: ru.zendanor.next.core.model.Season) : SourceLevel
    data object FavoritesSections : SourceLevel
    data class FavoritesItems(val section: FavoriteSection) : SourceLevel

    /** A DLNA media server selected as a source. */
    data class DlnaServerLevel(val server: DlnaServer) : SourceLevel

    /** A container on a DLNA server, identified by [id]. */
    data class DlnaContainerLevel(val server: DlnaServer, val id: String) : SourceLevel
}
