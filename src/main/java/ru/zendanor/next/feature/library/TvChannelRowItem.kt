/*
 * One card of the favorite TV-channel row: the channel's name, and a tap hands the channel at index
 * to onPlayTvChannel.
 */
package ru.zendanor.next.feature.library

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.zendanor.next.core.tv.TvChannel

@Composable
internal fun TvChannelRowItem(
    channels: List<TvChannel>,
    onPlayTvChannel: (TvChannel) -> Unit,
    index: Int,
) {
    val channel = channels[index]
    Card(onClick = { onPlayTvChannel(channel) }) {
        Text("▶ ${channel.name}", modifier = Modifier.padding(12.dp))
    }
}
