/*
 * One section of the favorites list, shared by the movies, series and anime items: a header with
 * the count, then one row per favorite. Outside selection mode a row opens its content and has a
 * remove button; in selection mode a tap toggles the row's key and a checkbox shows whether it is
 * selected. An empty section renders nothing.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.zendanor.next.core.library.FavoriteItem
import ru.zendanor.next.core.model.ContentItem

@Composable
internal fun FavoriteSectionBlock(
    title: String,
    items: List<FavoriteItem>,
    selectionMode: Boolean,
    selectedKeys: Set<String>,
    onToggleSelection: (String) -> Unit,
    onRemove: (String) -> Unit,
    onOpenContent: (ContentItem) -> Unit,
) {
    if (items.isEmpty()) return
    Column(Modifier.fillMaxWidth()) {
        Text("$title · ${items.size}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        items.forEach { item ->
            // Rows are keyed by contentKey, the same key the view model selects and removes by.
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    if (selectionMode) onToggleSelection(item.contentKey) else onOpenContent(item.toContentItem())
                }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (selectionMode) {
                    Checkbox(checked = item.contentKey in selectedKeys, onCheckedChange = { onToggleSelection(item.contentKey) })
                }
                Text(item.title, modifier = Modifier.weight(1f))
                if (!selectionMode) {
                    TextButton(onClick = { onRemove(item.contentKey) }) { Text("Удалить") }
                }
            }
        }
    }
}
