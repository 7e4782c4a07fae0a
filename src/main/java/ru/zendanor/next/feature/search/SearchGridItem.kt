/*
 * Draws one search-grid cell from a shared entry list. A header shows a per-section emoji and its
 * count as text. A result becomes a poster card, marked as a favorite when its section-and-id key
 * is in the given set.
 */
package ru.zendanor.next.feature.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.ui.components.PosterCard
import ru.zendanor.next.core.ui.components.SectionHeader

/** Renders one cell of the search results grid by index. */
internal class SearchGridItem(
    private val entries: List<SearchEntry>,
    private val favoriteKeys: Set<String>,
    private val onItemClick: (ContentItem) -> Unit,
    private val onToggleFavorite: (ContentItem) -> Unit,
) {
    @Composable
    fun Item(scope: LazyGridItemScope, index: Int) {
        // The index must lie within entries, or this lookup throws.
        val entry = entries[index]
        when (entry) {
            is SearchEntry.Header -> {
                // This when expression must cover every Section value, so adding a section means
                // adding an emoji here.
                val emoji = when (entry.section) {
                    Section.MOVIE -> "🎬"
                    Section.SERIES -> "🍿"
                    Section.ANIME -> "🎌"
                }
                SectionHeader(emoji, entry.section.displayName, entry.count.toString())
            }
            is SearchEntry.Item -> {
                // The key joins apiName and id with a colon: apiName "movie" and id 42 give
                // "movie:42", so favoriteKeys must use the same format.
                val isFav = favoriteKeys.contains("${entry.content.section.apiName}:${entry.content.id}")
                // Keyed on the callback and the entry, the same lambda survives recomposition
                // until either changes.
                val onClick = remember(onItemClick, entry) { { onItemClick(entry.content) } }
                val onToggle = remember(onToggleFavorite, entry) { { onToggleFavorite(entry.content) } }
                PosterCard(
                    title = entry.content.title,
                    imageUrl = entry.content.imageUrl,
                    isFavorite = isFav,
                    null,
                    null,
                    onClick = onClick,
                    onToggleFavorite = onToggle,
                )
            }
        }
    }
}
