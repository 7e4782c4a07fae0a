/*
 * Builds each level of a source picker by calling the catalog, TV, library, auth and DLNA
 * repositories and wrapping every result in a SourceItem variant. The root and favorite-section
 * levels come straight from enum entries without I/O. Every other level is a suspend call that
 * returns a Result, so repository failures reach the caller as values. Drill-down calls take the
 * parent content, season or server, and each child item keeps that parent for the next request.
 */
package ru.zendanor.next.feature.player.sources

import javax.inject.Inject
import javax.inject.Singleton

import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.dlna.DlnaRepository
import ru.zendanor.next.core.dlna.DlnaServer
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.tv.TvRepository

/**
 * Adapter over the catalog, TV, library and DLNA repositories.
 * Maps core-domain types into SourceItems. Errors are surfaced as Result.
 */
@Singleton
class SourceBrowserRepository @Inject constructor(
    private val catalogRepo: CatalogRepository,
    private val tvRepo: TvRepository,
    private val library: LibraryRepository,
    private val auth: AuthManager,
    private val dlna: DlnaRepository,
) {

    fun root(): List<SourceItem> = SourceCategory.entries.map { SourceItem.Category(it) }

    fun favoriteSections(): List<SourceItem> =
        FavoriteSection.entries.map { SourceItem.FavoritesSectionItem(it) }

    suspend fun favorites(section: FavoriteSection): Result<List<SourceItem>> = runCatching {
        when (section) {
            FavoriteSection.TV -> {
                // A missing session or one without TV access gives an empty list, not a failure.
                val session = auth.session.value?.takeIf { it.hasTvAccess }
                    ?: return@runCatching emptyList()
                // getOrThrow rethrows a failed channel load, and runCatching turns it back into a
                // failed Result.
                tvRepo.channels(session).getOrThrow()
                    .filter { it.isFavorite }
                    .map { SourceItem.Channel(it) }
            }
            FavoriteSection.MOVIE,
            FavoriteSection.SERIES,
            FavoriteSection.ANIME -> {
                // The VIDEO branch only makes this when exhaustive, because the outer branch never
                // passes VIDEO here.
                val target = when (section) {
                    FavoriteSection.MOVIE -> Section.MOVIE
                    FavoriteSection.SERIES -> Section.SERIES
                    FavoriteSection.ANIME -> Section.ANIME
                    FavoriteSection.VIDEO -> null
                    FavoriteSection.TV -> null
                }
                library.allFavorites()
                    .filter { fav -> fav.section == target }
                    .map { SourceItem.Content(it.toContentItem()) }
            }
            // VIDEO favorites are always empty.
            FavoriteSection.VIDEO -> emptyList()
        }
    }

    suspend fun tvAll(): Result<List<SourceItem>> = runCatching {
        // With no session, error throws and runCatching returns a failed Result carrying this
        // message.
        val session = auth.session.value ?: error("Нужен ТВ-доступ")
        tvRepo.channels(session).getOrThrow().map { SourceItem.Channel(it) }
    }

    /**
     * Result.map converts only a success, so a catalog failure passes through unchanged.
     */
    suspend fun catalog(section: Section, page: Int = 1): Result<List<SourceItem>> =
        catalogRepo.catalog(section, page).map { items ->
            items.map { SourceItem.Content(it) }
        }

    suspend fun seasons(content: ContentItem): Result<List<SourceItem>> =
        catalogRepo.seasons(content.id).map { seasons ->
            seasons.map { SourceItem.SeasonItem(content, it) }
        }

    /**
     * Each episode item keeps both its content and its season.
     */
    suspend fun episodes(content: ContentItem, season: Season): Result<List<SourceItem>> =
        catalogRepo.episodes(season.id).map { eps ->
            eps.map { SourceItem.EpisodeItem(content, season, it) }
        }

    // ---- DLNA/UPnP servers ----

    suspend fun videoServers(): Result<List<SourceItem>> = runCatching {
        // Exceptions thrown during discovery become a failed Result.
        dlna.discover().map { SourceItem.DlnaServerItem(it) }
    }

    /** One container level of [server]. [objectId] is the server-side ObjectID. */
    suspend fun browseDlna(server: DlnaServer, objectId: String): Result<List<SourceItem>> = runCatching {
        // Container entries become items that can be browsed further, and all other entries become
        // video items; both keep the server so the next browse call can reach it.
        dlna.browse(server, objectId).map { entry ->
            if (entry.container) SourceItem.DlnaContainerItem(server, entry)
            else SourceItem.DlnaVideoItem(server, entry)
        }
    }
}
