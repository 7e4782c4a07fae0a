/*
 * Renders the movies block of the favorites list. It keeps only entries whose section is MOVIE and
 * hands them, with the selection state and callbacks, to FavoriteSectionBlock, which the series
 * and anime items share.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.zendanor.next.core.library.FavoriteItem
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

internal class FavoritesMoviesItem(
    private val filtered: List<FavoriteItem>,
    private val selectionMode: Boolean,
    private val selectedKeys: Set<String>,
    private val onToggleSelection: (String) -> Unit,
    private val onRemove: (String) -> Unit,
    private val onOpenContent: (ContentItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The filter runs on each recomposition and keeps the order of filtered.
        val movies = filtered.filter { it.section == Section.MOVIE }
        FavoriteSectionBlock("🎬 Фильмы", movies, selectionMode, selectedKeys, onToggleSelection, onRemove, onOpenContent)
    }
}
