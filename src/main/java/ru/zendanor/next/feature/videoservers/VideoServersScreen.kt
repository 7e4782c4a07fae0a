/*
 * Shows the DLNA video servers. With no server open it lists the found servers, with a refresh
 * button, and the DLNA favorites; with a server open it lists the open folder's entries, each with
 * a star toggle. Folders open in place and files play, and onOpenPlayer runs only when the view
 * model queued something. Back, from the header or the system, goes up one level and leaves the
 * screen through onBack only when there is no level left.
 */
package ru.zendanor.next.feature.videoservers

import androidx.activity.compose.BackHandler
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
import androidx.compose.material3.CircularProgressIndicator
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
fun VideoServersScreen(
    viewModel: VideoServersViewModel,
    onBack: () -> Unit,
    onOpenPlayer: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    val favorites by viewModel.favorites.collectAsState()
    val goBack = { if (!viewModel.back()) onBack() }
    BackHandler(onBack = goBack)
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = goBack) { Text("◄ Назад") }
            Text(state.title, modifier = Modifier.weight(1f).padding(start = 4.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            if (state.server == null) {
                TextButton(onClick = { viewModel.refresh() }) { Text("Обновить") }
            }
        }
        state.error?.let { Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        }
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val server = state.server
            if (server == null) {
                if (state.servers.isEmpty() && !state.isLoading) {
                    item { Text("Серверы не найдены", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                items(state.servers) { found ->
                    Card(modifier = Modifier.fillMaxWidth(), onClick = { viewModel.openServer(found) }) {
                        Text("🖥 ${found.name}", modifier = Modifier.padding(12.dp))
                    }
                }
                item {
                    Text("Избранное · ${favorites.size}", modifier = Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                }
                // A favorite folder opens in place; a favorite file plays.
                items(favorites, key = { it.key }) { favorite ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (favorite.isContainer) viewModel.openFavorite(favorite)
                            else if (viewModel.playFavorite(favorite)) onOpenPlayer()
                        },
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text((if (favorite.isContainer) "📁 " else "🎞 ") + favorite.title)
                            Text(favorite.serverName, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            } else {
                if (state.entries.isEmpty() && !state.isLoading) {
                    item { Text("Папка пуста", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                items(state.entries) { entry ->
                    val starred = favorites.any { it.serverUdn == server.udn && it.objectId == entry.id }
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (entry.container) viewModel.openContainer(server, entry)
                            else if (viewModel.play(entry)) onOpenPlayer()
                        },
                    ) {
                        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text((if (entry.container) "📁 " else "🎞 ") + entry.name, modifier = Modifier.weight(1f))
                            TextButton(onClick = { viewModel.toggleFavorite(entry) }) {
                                Text(if (starred) "★ В избранном" else "☆ В избранное")
                            }
                        }
                    }
                }
            }
        }
    }
}
