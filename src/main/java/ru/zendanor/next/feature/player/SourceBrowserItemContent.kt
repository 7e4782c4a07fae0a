/*
 * Renders one lazy-list row as a SourceTile, deriving selection and favorite status from the
 * browser state, and turns a tap into activating or moving the selection.
 */
package ru.zendanor.next.feature.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.zendanor.next.feature.player.sources.SourceBrowserState
import ru.zendanor.next.feature.player.sources.SourceItem

private class SourceBrowserItemContent(private val items: List<SourceItem>, private val source: SourceBrowserState, private val state: PlayerUiState, private val onActivate: () -> Unit, private val onMove: (Int) -> Unit, private val onLongPress: () -> Unit){
    @Composable
    operator fun LazyItemScope.invoke(index: Int){
        val item = items[index]
        // The item's position in the full source list, which selection uses; indexOf gives -1 for
        // an absent item.
        val actualIndex = source.items.indexOf(item)
        val selected = actualIndex == source.selectedIndex
        val inFavorites = state.dlnaFavoriteKeys.contains(sourceKey(item))
        // For example, with 2 selected, tapping 5 calls onMove(3), while tapping 2 activates it.
        val click = remember(actualIndex, source, onActivate, onMove) { {
            if (actualIndex == source.selectedIndex) onActivate()
            else onMove(actualIndex - source.selectedIndex)
        } }
        SourceTile(item, selected, inFavorites, click, onLongPress)
    }
}
