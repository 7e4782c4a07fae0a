/*
 * Shows one TV channel: a header with a back button and the channel's name, a button that plays it
 * live, its current programme, the days that have an archive as chips, and the chosen day's
 * archive. Picking a day goes to the view model; tapping an archive entry hands it to
 * onPlayArchive.
 */
package ru.zendanor.next.feature.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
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

import ru.zendanor.next.core.tv.TvArchiveItem

@Composable
fun TvChannelScreen(
    viewModel: TvChannelViewModel,
    onBack: () -> Unit,
    onPlayLive: () -> Unit,
    onPlayArchive: (TvArchiveItem) -> Unit,
) {
    val state by viewModel.state.collectAsState()
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onBack) { Text("◄ Назад") }
            Text(state.channel?.name ?: "Канал", modifier = Modifier.padding(start = 4.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onPlayLive) { Text("▶ Смотреть эфир") }
            state.program?.let { program ->
                Text("Сейчас: ${program.time} · ${program.name} · ${program.percent}%")
            }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (state.isLoading) CircularProgressIndicator()
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(state.days) { day ->
                    FilterChip(selected = day == state.selectedDay, onClick = { viewModel.selectDay(day) }, label = { Text(day.date) })
                }
            }
        }
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(state.archive) { item ->
                Card(modifier = Modifier.fillMaxWidth(), onClick = { onPlayArchive(item) }) {
                    Text("${item.time} · ${item.name}", modifier = Modifier.padding(12.dp))
                }
            }
        }
    }
}
