/*
 * Renders the series block of the favorites list. It narrows the shared filtered list to SERIES
 * entries and passes them, with the selection flags and callbacks unchanged, to
 * FavoriteSectionBlock.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.zendanor.next.core.library.FavoriteItem
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

internal class FavoritesSeriesItem(
    private val filtered: List<FavoriteItem>,
    private val selectionMode: Boolean,
    private val selectedKeys: Set<String>,
    private val onToggleSelection: (String) -> Unit,
    private val onRemove: (String) -> Unit,
    private val onOpenContent: (ContentItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Recomputed on every recomposition, and the order of filtered is preserved.
        val series = filtered.filter { it.section == Section.SERIES }
        FavoriteSectionBlock("🍿 Сериалы", series, selectionMode, selectedKeys, onToggleSelection, onRemove, onOpenContent)
    }
}
