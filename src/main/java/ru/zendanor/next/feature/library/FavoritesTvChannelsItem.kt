/*
 * Renders the TV-channel part of the favorites list as one lazy-list item. It shows a bold header
 * with the channel count, then one of three things: a small spinner, an empty-state line, or a
 * horizontal row of channels. Taps are passed unchanged through onPlayTvChannel to each
 * TvChannelRowItem.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.zendanor.next.core.tv.TvChannel

internal class FavoritesTvChannelsItem(
    private val tvFavorites: TvFavoritesUiState,
    private val onPlayTvChannel: (TvChannel) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("📺 ТВ-каналы · ${tvFavorites.channels.size}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // Branches are tried in order, so isLoading wins even when channels is non-empty. The
        // header above still shows the current count, for example 3 while a reload is running.
        when {
            tvFavorites.isLoading -> {
                Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp))
                    Text("Загрузка каналов…", style = MaterialTheme.typography.bodySmall)
                }
            }
            tvFavorites.channels.isEmpty() -> {
                Text("Нет избранных ТВ-каналов", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            else -> {
                val channels = tvFavorites.channels
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(
                        count = channels.size,
                        key = { index -> "tv:${channels[index].id}" },
                        contentType = { null },
                    ) { index ->
                        TvChannelRowItem(channels, onPlayTvChannel, index)
                    }
                }
            }
        }
    }
}
