/*
 * Shows the messages received so far, as a header with a back button above either a placeholder or
 * a scrolling list of cards. The list comes from the view model's messages state, and tapping a
 * card passes that message to the view model's open method. The screen keeps no state of its own.
 */
package ru.zendanor.next.feature.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun MessagesScreen(viewModel: MessagesViewModel, onBack: () -> Unit) {
    // Collecting as state makes the screen recompose each time the view model publishes a new
    // list.
    val messages by viewModel.messages.collectAsState()
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onBack) { Text("◄ В меню") }
            Text("Ранее полученные сообщения", modifier = Modifier.padding(start = 4.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        // An empty list shows a placeholder text instead of an empty LazyColumn.
        if (messages.isEmpty()) {
            Text("Сообщений пока нет", modifier = Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id keeps each card's identity across list updates, so ids must be
                // unique, because LazyColumn throws on duplicate keys.
                items(messages, key = { it.id }) { message ->
                    Card(onClick = { viewModel.open(message) }, Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp)) {
                            Text(message.title, fontWeight = FontWeight.Bold)
                            // Only the first line of the text is previewed, an empty text gives an
                            // empty string, and maxLines 3 only limits how far that one line
                            // wraps.
                            Text(message.body.lineSequence().firstOrNull().orEmpty(), Modifier.padding(top = 4.dp), maxLines = 3)
                            Text("${message.publishedAt}", Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }
    }
}
