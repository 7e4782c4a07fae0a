/*
 * Fetches the next catalog page for a section by asking the sources for the page after state.page.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.model.Section
import ru.zendanor.next.feature.player.sources.SourceBrowserState
import ru.zendanor.next.feature.player.sources.SourceItem

internal suspend fun PlayerViewModel.loadMorePage(
    section: Section,
    state: SourceBrowserState
): Result<List<SourceItem>> = sources.catalog(section, state.page + 1)
