/*
 * Renders the anime block of the favorites list. It picks only ANIME entries out of filtered and
 * forwards them, along with selection state and callbacks, to the shared FavoriteSectionBlock.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.zendanor.next.core.library.FavoriteItem
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

internal class FavoritesAnimeItem(
    private val filtered: List<FavoriteItem>,
    private val selectionMode: Boolean,
    private val selectedKeys: Set<String>,
    private val onToggleSelection: (String) -> Unit,
    private val onRemove: (String) -> Unit,
    private val onOpenContent: (ContentItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Runs on each recomposition, and entries keep their order from filtered.
        val anime = filtered.filter { it.section == Section.ANIME }
        FavoriteSectionBlock("🎌 Аниме", anime, selectionMode, selectedKeys, onToggleSelection, onRemove, onOpenContent)
    }
}
