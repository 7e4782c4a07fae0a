/*
 * Builds PlaybackPlaylist values from data that is already loaded, covering series or movie
 * seasons, local DLNA entries and TV channels. Each builder maps its input to PlayableItem values
 * in input order. It then picks the start index by matching an id and clamping it into range, and
 * keeps no state between calls.
 */
package ru.zendanor.next.core.player.session

import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.tv.TvChannel

object PlaylistFactory {
    fun content(
        title: String,
        description: String,
        imageUrl: String?,
        seasons: List<SeasonWithEpisodes>,
        preferredEpisodeId: String?,
        source: PlaybackSource,
        contentId: String = "",
        section: Section = Section.SERIES,
    ): PlaybackPlaylist {
        // Flattens all seasons into one list, numbering by list position rather than stored
        // numbers, so seasons of 3 and 2 episodes give S1E1 to S1E3, then S2E1 and S2E2. An
        // episode without its own image takes the show's image.
        val items = seasons.flatMapIndexed { seasonIndex, season ->
            season.episodes.mapIndexed { episodeIndex, episode ->
                PlayableItem(
                    id = episode.id,
                    kind = PlaybackKind.VOD,
                    title = title,
                    subtitle = "S${seasonIndex + 1}E${episodeIndex + 1}",
                    streamUrl = episode.streamUrl,
                    imageUrl = episode.imageUrl ?: imageUrl,
                    description = description,
                    seasonNumber = seasonIndex + 1,
                    episodeNumber = episodeIndex + 1,
                )
            }
        }
        // An unmatched id starts at item 0. For an empty list, lastIndex -1 is raised to 0 first,
        // so the clamp still yields 0.
        val selected = items.indexOfFirst { it.id == preferredEpisodeId }.takeIf { it >= 0 } ?: 0
        return PlaybackPlaylist(
            source = source,
            title = title,
            description = description,
            imageUrl = imageUrl,
            items = items,
            selectedIndex = selected.coerceIn(0, items.lastIndex.coerceAtLeast(0)),
            contentId = contentId,
            section = section,
        )
    }

    /**
     * Builds a movie-section playlist from local entries. A missing stream URL becomes an empty
     * url, and contentId is the first pair's key prefixed with local:, or empty when there are no
     * entries.
     */
    fun local(
        title: String,
        entries: List<Pair<String, DlnaEntry>>,
        selectedId: String,
    ): PlaybackPlaylist {
        val items = entries.map { (_, entry) ->
            PlayableItem(
                id = entry.id,
                kind = PlaybackKind.VOD,
                title = entry.name,
                subtitle = "",
                streamUrl = entry.streamUrl.orEmpty(),
                imageUrl = entry.imageUrl,
                durationMs = entry.durationMs,
            )
        }
        val selected = items.indexOfFirst { it.id == selectedId }.takeIf { it >= 0 } ?: 0
        return PlaybackPlaylist(
            source = PlaybackSource.LOCAL,
            title = title,
            items = items,
            selectedIndex = selected.coerceIn(0, items.lastIndex.coerceAtLeast(0)),
            contentId = entries.firstOrNull()?.first?.let { "local:$it" }.orEmpty(),
            section = Section.MOVIE,
        )
    }

    fun tv(
        channels: List<TvChannel>,
        channelId: String,
        source: PlaybackSource,
    ): PlaybackPlaylist {
        val items = channels.map { channel ->
            PlayableItem(
                id = channel.id,
                kind = PlaybackKind.LIVE,
                title = channel.name,
                streamUrl = channel.streamUrl,
                imageUrl = channel.imageUrl,
            )
        }
        // An unknown channelId opens the first channel. Every item is LIVE, and the playlist title
        // is fixed.
        val selected = items.indexOfFirst { it.id == channelId }.takeIf { it >= 0 } ?: 0
        return PlaybackPlaylist(
            source = source,
            title = "Телевидение",
            items = items,
            selectedIndex = selected.coerceIn(0, items.lastIndex.coerceAtLeast(0)),
        )
    }
}
