/*
 * Lists the titles that start with one letter, from one section or from all of them: a header
 * with back, the section and the letter, a letter ruler that loads another letter, and the titles,
 * each opening its item.
 */
package ru.zendanor.next.feature.alphabet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.ui.components.LetterRuler

/**
 * Everything drawn comes from viewModel.state. The ruler only reports a letter to selectLetter,
 * and the screen redraws with whatever state the view model publishes next.
 */
@Composable
fun AlphabetScreen(
    viewModel: AlphabetViewModel,
    onBack: () -> Unit,
    onOpenItem: (ContentItem) -> Unit,
) {
    val ui by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("←", Modifier.clickable { onBack() }.padding(8.dp),
                style = MaterialTheme.typography.headlineSmall)
            // A null section means the merged view. For example, section null and letter "Б" give
            // the heading "Все разделы · Б".
            Text("${ui.section?.displayName ?: "Все разделы"} · ${ui.letter}",
                Modifier.padding(start = 4.dp), style = MaterialTheme.typography.headlineSmall)
        }
        Box(Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) {
            LetterRuler(onLetter = viewModel::selectLetter)
        }
        // The spinner, the error and the list are not exclusive. While loading, the items already
        // in the state stay listed below the spinner.
        if (ui.isLoading) {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        ui.error?.let { Text(it, Modifier.padding(16.dp)) }
        // The empty message needs all three conditions: not loading, no error and no items. This
        // keeps it from flashing during a load or sitting under an error text.
        if (!ui.isLoading && ui.error == null && ui.items.isEmpty()) {
            Text("Нет названий на букву ${ui.letter}", Modifier.padding(16.dp))
        }
        // The list takes the space left under the header and ruler. Its rows have no keys, so a
        // change of letter replaces them by position.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp)) {
            items(ui.items) { item ->
                // The merged view names each title's section.
                Text(
                    if (ui.allSections) "${item.title} · ${item.section.displayName}" else item.title,
                    Modifier.fillMaxWidth().clickable { onOpenItem(item) }.padding(vertical = 10.dp),
                )
            }
        }
    }
}
