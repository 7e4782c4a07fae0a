/*
 * The home screen's banners: a newer version is available, and the last playback can be
 * continued. Each is one clickable card.
 */
package ru.zendanor.next.core.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.update.UpdateInfo

/**
 * The version name goes into the title, and the release notes become the subtitle.
 */
@Composable
fun UpdateAvailableBanner(update: UpdateInfo, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Banner("⬆️ Доступна версия ${update.versionName}", update.notes, onClick, modifier)
}

@Composable
fun ContinueWatchingBanner(snapshot: LastPlaybackSnapshot, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val playlist = snapshot.session.playlist
    // The current entry's title is shown only when it differs from the playlist title: a playlist
    // "A" whose current item is also "A" gets no subtitle, and a null current gives an empty one.
    val current = playlist.current?.title?.takeIf { it != playlist.title }
    Banner("▶️ Продолжить: ${playlist.title}", current.orEmpty(), onClick, modifier)
}

@Composable
private fun Banner(title: String, subtitle: String, onClick: () -> Unit, modifier: Modifier) {
    Card(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            // A blank subtitle is left out entirely, so the card shows its title alone.
            if (subtitle.isNotBlank()) Text(subtitle, style = MaterialTheme.typography.bodySmall, maxLines = 2)
        }
    }
}
