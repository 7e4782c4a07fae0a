/*
 * Loads catalog or TV data and turns it into a PlaybackPlaylist through PlaylistFactory. Each
 * getOrThrow inside runCatching turns a failed repository call into a failed Result rather than a
 * partial playlist.
 */
package ru.zendanor.next.core.player.session

import javax.inject.Inject
import javax.inject.Singleton
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.tv.TvRepository

@Singleton
class PlaylistRepository @Inject constructor(
    private val catalog: CatalogRepository,
    private val tv: TvRepository,
    private val auth: AuthManager,
) {
    suspend fun content(
        contentId: String,
        section: Section,
        title: String,
        imageUrl: String?,
        description: String,
        preferredEpisodeId: String?,
        source: PlaybackSource,
    ): Result<PlaybackPlaylist> = runCatching {
        // Movies have no season list, so all their episodes go into one season with an empty id.
        val seasons = if (section == Section.MOVIE) {
            listOf(
                SeasonWithEpisodes(
                    season = Season("", "Фильм"),
                    episodes = catalog.episodesFor(contentId, section).getOrThrow(),
                ),
            )
        } else {
            // Episodes are fetched season by season, and one failure fails the whole playlist.
            catalog.seasons(contentId).getOrThrow().map { season ->
                SeasonWithEpisodes(season, catalog.episodes(season.id).getOrThrow())
            }
        }
        PlaylistFactory.content(title, description, imageUrl, seasons, preferredEpisodeId, source, contentId, section)
    }

    suspend fun tv(channelId: String, source: PlaybackSource): Result<PlaybackPlaylist> = runCatching {
        // Without a session the call fails before TvRepository is used.
        val session = auth.session.value ?: error("Нужен вход Kraslan или Zendanor с ТВ-доступом")
        // TV_FAVORITES keeps only favourite channels, so a channelId outside them falls back to
        // the first favourite.
        val channels = tv.channels(session).getOrThrow().let {
            if (source == PlaybackSource.TV_FAVORITES) it.filter { channel -> channel.isFavorite } else it
        }
        PlaylistFactory.tv(channels, channelId, source)
    }
}
