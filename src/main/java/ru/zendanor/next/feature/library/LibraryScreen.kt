/*
 * Shows the library as one scrolling list: the last playback to restore, the import from the
 * server, the section filter, the search field and the folders, the selection controls, the
 * favorites by section, the favorite TV channels, the DLNA favorites, then continue watching and
 * the rest of the history. The favorites are narrowed here by the view model's section, folder and
 * query; every action goes to the view model or to the caller's callbacks, and the screen keeps
 * only the text of a new folder's name.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.zendanor.next.core.dlna.DlnaFavorite
import ru.zendanor.next.core.library.HistoryItem
import ru.zendanor.next.core.library.splitHistory
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.tv.TvChannel

/**
 * Favorites, folders, filters, selection, import, TV channels, DLNA items and history all come
 * from the view model's flows. Only the last playback snapshot and the click handlers come from
 * the caller.
 */
@Composable
fun LibraryScreen(
    viewModel: LibraryViewModel,
    onFavoriteClick: (ContentItem) -> Unit,
    onHistoryClick: (HistoryItem) -> Unit,
    onTvChannelClick: (TvChannel) -> Unit,
    lastPlayback: LastPlaybackSnapshot?,
    onRestoreLastPlayback: () -> Unit,
    onDlnaFavoriteClick: (DlnaFavorite) -> Unit,
) {
    // Each flow is collected on its own. A change in any one of them recomposes the screen and
    // reruns the filtering and the history split below.
    val favorites by viewModel.favorites.collectAsState()
    val folders by viewModel.folders.collectAsState()
    val history by viewModel.history.collectAsState()
    val continueWatching by viewModel.continueWatching.collectAsState()
    val selectedSection by viewModel.selectedSection.collectAsState()
    val selectedFolderId by viewModel.selectedFolderId.collectAsState()
    val query by viewModel.query.collectAsState()
    val selectionMode by viewModel.selectionMode.collectAsState()
    val selectedKeys by viewModel.selectedKeys.collectAsState()
    val importState by viewModel.importState.collectAsState()
    val tvFavorites by viewModel.tvFavorites.collectAsState()
    val dlnaFavorites by viewModel.dlnaFavoriteItems.collectAsState()
    // The name is kept with remember, so a half-typed folder name is lost when the screen leaves
    // composition.
    var folderName by remember { mutableStateOf("") }

    // The favorite channels are loaded each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadTvFavorites() }

    // A null section or folder means all of them; the query matches titles ignoring case.
    val filtered = favorites.filter { item ->
        (selectedSection == null || item.section == selectedSection) &&
            (selectedFolderId == null || item.folderId == selectedFolderId) &&
            (query.isBlank() || item.title.contains(query.trim(), ignoreCase = true))
    }
    // Continue-watching entries and the rest of the history are split from the two flows. The
    // result is rebuilt on every recomposition, not cached.
    val historySections = splitHistory(history, continueWatching)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text("Библиотека", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        }
        // The restore card appears only while a snapshot exists. Its label is the title of the
        // snapshot session's playlist.
        if (lastPlayback != null) {
            item {
                Card(modifier = Modifier.fillMaxWidth(), onClick = onRestoreLastPlayback) {
                    Text("▶ Продолжить: ${lastPlayback.session.playlist.title}", Modifier.padding(14.dp))
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The button is disabled while an import runs, so a second import cannot be
                // started from here until the first one finishes.
                Button(onClick = { viewModel.importFromServer() }, enabled = !importState.isLoading) {
                    Text("Импорт с сервера")
                }
                if (importState.isLoading) CircularProgressIndicator(modifier = Modifier.size(16.dp))
            }
            // The message shows whether or not loading is still under way, so a text from the
            // previous import can stay visible during a new one.
            importState.message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // "Все" is selected when the section is null. Then one chip follows per Section
                // entry, in declaration order, and tapping a selected chip selects it again rather
                // than clearing it.
                FilterChip(selected = selectedSection == null, onClick = { viewModel.selectSection(null) }, label = { Text("Все") })
                Section.entries.forEach { section ->
                    FilterChip(selected = section == selectedSection, onClick = { viewModel.selectSection(section) }, label = { Text(section.displayName) })
                }
            }
        }
        // The query is stored as typed. Only the filter trims it, so "  дом " matches titles
        // containing "дом", and a blank query matches every favorite.
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.setQuery(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Поиск в избранном") },
                singleLine = true,
            )
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        FilterChip(selected = selectedFolderId == null, onClick = { viewModel.selectFolder(null) }, label = { Text("Все папки") })
                    }
                    // The folder chips are keyed by folder id. Two folders with the same id would
                    // make the lazy row throw.
                    items(folders, key = { it.id }) { folder ->
                        FilterChip(selected = folder.id == selectedFolderId, onClick = { viewModel.selectFolder(folder.id) }, label = { Text("📁 ${folder.name}") })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = folderName,
                        onValueChange = { folderName = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Новая папка") },
                        singleLine = true,
                    )
                    // The typed text is passed as it stands, blank included. The field is cleared
                    // right after the call whatever createFolder does with it.
                    Button(onClick = { viewModel.createFolder(folderName); folderName = "" }) { Text("Создать") }
                }
                // Delete appears only while a folder is selected, and it deletes that selected id.
                selectedFolderId?.let { id ->
                    TextButton(onClick = { viewModel.deleteFolder(id) }) { Text("Удалить папку") }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { viewModel.setSelectionMode(!selectionMode) }) {
                    Text(if (selectionMode) "Отменить выбор" else "Выбрать")
                }
                if (selectionMode) {
                    // Remove is disabled with nothing selected. Its label counts the keys, for
                    // example three keys give "Удалить выбранные · 3".
                    Button(onClick = { viewModel.removeSelected() }, enabled = selectedKeys.isNotEmpty()) {
                        Text("Удалить выбранные · ${selectedKeys.size}")
                    }
                }
            }
            // Selected favorites move into a folder, or out of every folder with "Без папки".
            if (selectionMode && selectedKeys.isNotEmpty()) {
                // Each folder gets its own target button, after the "Без папки" button that passes
                // null.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        TextButton(onClick = { viewModel.moveSelectedToFolder(null) }) { Text("Без папки") }
                    }
                    items(folders, key = { it.id }) { folder ->
                        TextButton(onClick = { viewModel.moveSelectedToFolder(folder.id) }) { Text("В папку «${folder.name}»") }
                    }
                }
            }
        }
        // The check is on the filtered list, so this message also shows when favorites exist but
        // the section, folder or query hides all of them.
        if (filtered.isEmpty()) {
            item {
                Text("В избранном ничего нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        item {
            // The movies, series and anime items each get the same filtered list, selection state
            // and callbacks. Selection and removal both go to the view model.
            with(FavoritesMoviesItem(filtered, selectionMode, selectedKeys, viewModel::toggleSelection, viewModel::removeFavorite, onFavoriteClick)) { invoke() }
        }
        item {
            with(FavoritesSeriesItem(filtered, selectionMode, selectedKeys, viewModel::toggleSelection, viewModel::removeFavorite, onFavoriteClick)) { invoke() }
        }
        item {
            with(FavoritesAnimeItem(filtered, selectionMode, selectedKeys, viewModel::toggleSelection, viewModel::removeFavorite, onFavoriteClick)) { invoke() }
        }
        item {
            // A TV favorites error shows under the channels item and does not replace it.
            with(FavoritesTvChannelsItem(tvFavorites, onTvChannelClick)) { invoke() }
            tvFavorites.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        item {
            // This header always shows, with a count of 0 when there are no DLNA favorites, unlike
            // the continue-watching header below.
            Text("DLNA-избранное · ${dlnaFavorites.size}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        // The rows are keyed by the favorite's key and share one content type, so a duplicate key
        // among the DLNA favorites would make the list throw.
        items(dlnaFavorites, key = { it.key }, contentType = DlnaItemsContentType) { favorite ->
            Card(modifier = Modifier.fillMaxWidth(), onClick = DlnaFavoriteOpenAction(onDlnaFavoriteClick, favorite)) {
                Column(Modifier.padding(12.dp)) {
                    // The prefix tells a folder-like container (📁) from a single media item (🎞).
                    Text((if (favorite.isContainer) "📁 " else "🎞 ") + favorite.title)
                    Text(favorite.serverName, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Continue watching, header included, is left out completely when it is empty.
        if (historySections.continueWatching.isNotEmpty()) {
            item {
                Text("Продолжить просмотр", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            // The "continue:" and "history:" prefixes keep the keys apart, so the same episodeKey
            // can appear in both lists without a key clash in the LazyColumn.
            items(historySections.continueWatching, key = { "continue:${it.episodeKey}" }) { item ->
                HistoryRow(item, onHistoryClick)
            }
        }
        // The history header always shows. An empty history gets a message instead of rows.
        item {
            Text("История", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        if (historySections.history.isEmpty()) {
            item {
                Text("История пуста", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        items(historySections.history, key = { "history:${it.episodeKey}" }) { item ->
            HistoryRow(item, onHistoryClick)
        }
    }
}

/** One history entry: title, episode label and watched share; a tap hands it to onClick. */
@Composable
private fun HistoryRow(item: HistoryItem, onClick: (HistoryItem) -> Unit) {
    // A tap passes the whole HistoryItem to onClick, and the caller decides how playback resumes.
    Card(modifier = Modifier.fillMaxWidth(), onClick = { onClick(item) }) {
        Column(Modifier.padding(12.dp)) {
            Text(item.contentTitle, fontWeight = FontWeight.Bold)
            Text(item.episodeLabel, style = MaterialTheme.typography.bodySmall)
            // The progress is passed as a lambda and read as a fraction of the bar, with 1 meaning
            // a full bar.
            LinearProgressIndicator(progress = { item.progress }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp))
        }
    }
}
