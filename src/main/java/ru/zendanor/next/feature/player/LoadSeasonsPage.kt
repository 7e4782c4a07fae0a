/*
 * Loads a content item's seasons by delegating straight to sources.seasons and returning its
 * Result.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.feature.player.sources.SourceItem

internal suspend fun PlayerViewModel.loadSeasonsPage(content: ContentItem): Result<List<SourceItem>> = sources.seasons(content)
