/*
 * Fetches the episodes of one season of a content item. Both are captured at construction, so the
 * call itself takes no arguments.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Season

internal class LoadEpisodes(
    private val viewModel: PlayerViewModel,
    private val content: ContentItem,
    private val season: Season,
) {
    suspend operator fun invoke() = viewModel.sources.episodes(content, season)
}
