/*
 * Shows a catalog screen: a header with a back control and the current section's name, a row of
 * section chips, a letter ruler and a paged grid of poster cards. The section comes from the view
 * model's state flow and drives the header text, the chip highlight and the section sent with a
 * letter tap. Picking a chip only calls the view model, so the screen changes once that flow
 * emits. Rows for load progress and errors go after the items in the same grid, each spanning a
 * full line.
 */
package ru.zendanor.next.feature.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.ui.components.AppChip
import ru.zendanor.next.core.ui.components.LetterRuler
import ru.zendanor.next.core.ui.theme.posterColumns

@Composable
fun CatalogScreen(
    viewModel: CatalogViewModel,
    onItemClick: (ContentItem) -> Unit,
    onLetterClick: (Section, String) -> Unit,
    onBack: () -> Unit,
    favoriteKeys: Set<String>,
    onToggleFavorite: (ContentItem) -> Unit,
) {
    // Collecting as state makes the screen recompose whenever the view model emits a new section.
    val currentSection by viewModel.section.collectAsState()
    // The paging items are collected here once and drive both the item cells and the load-state
    // rows below.
    val items = viewModel.items.collectAsLazyPagingItems()

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("←", Modifier.clickable { onBack() }.padding(8.dp),
                style = MaterialTheme.typography.headlineSmall)
            Text("Каталог · ${currentSection.displayName}",
                Modifier.padding(start = 4.dp), style = MaterialTheme.typography.headlineSmall)
        }

        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Section.entries gives one chip per section in declaration order, and only the chip
            // equal to currentSection is highlighted.
            Section.entries.forEach { s ->
                AppChip(s.displayName, s == currentSection, onClick = { viewModel.selectSection(s) })
            }
        }

        Box(Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) {
            // A tapped letter is passed up together with the section current at that moment, and
            // nothing is filtered on this screen.
            LetterRuler(onLetter = { letter -> onLetterClick(currentSection, letter) })
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(posterColumns()),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Stable key per item; falls back to the index for placeholders.
            items(items.itemCount, key = { index ->
                items.peek(index)?.let { "${it.section}:${it.id}" } ?: index
            }) { index ->
                items[index]?.let {
                    // Reading items[index] rather than peek lets paging fetch further pages as
                    // cells come into view, and a null placeholder draws nothing; favourite state
                    // is read from favoriteKeys and toggling goes to the caller.
                    CatalogCard(
                        item = it,
                        initiallyFavorite = it.key in favoriteKeys,
                        onToggleFavorite = { onToggleFavorite(it) },
                        onClick = { onItemClick(it) },
                    )
                }
            }
            // During a refresh the grid shows a full-width loading row, and on failure an error
            // row whose retry calls items.retry().
            when (items.loadState.refresh) {
                is LoadState.Loading -> item(span = { GridItemSpan(maxLineSpan) }) {
                    CatalogLoadingItem(Modifier.fillMaxWidth().padding(24.dp))
                }
                is LoadState.Error -> item(span = { GridItemSpan(maxLineSpan) }) {
                    CatalogErrorItem(modifier = Modifier.fillMaxWidth().padding(24.dp), onRetry = { items.retry() })
                }
                else -> Unit
            }
            // While a further page is loading, a smaller full-width progress row sits under the
            // last cards.
            when (items.loadState.append) {
                is LoadState.Loading -> item(span = { GridItemSpan(maxLineSpan) }) {
                    CatalogAppendLoadingItem(Modifier.fillMaxWidth().padding(12.dp))
                }
                else -> Unit
            }
        }
    }
}
