/*
 * A content card: the poster (loaded by Coil, on a plain background until it arrives) with a
 * favourite star in its corner, the title under it and, when given, a subtitle line and a badge on
 * the poster. Tapping the card calls onClick, tapping
 * the star calls onToggleFavorite.
 */
package ru.zendanor.next.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.zendanor.next.core.network.upgradeImageUrl

/**
 * The image URL is upgraded before loading, and a null badge or subtitle leaves that element out.
 */
@Composable
fun PosterCard(
    title: String,
    imageUrl: String?,
    isFavorite: Boolean,
    subtitle: String?,
    badge: String?,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    // The whole column, both poster and texts, is a single tap target for onClick.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // The fixed 2:3 box keeps the cards the same height in a grid; the clipped surfaceVariant
        // background shows while the image loads or when there is none.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // With a null imageUrl the model is null, so only the background shows.
            AsyncImage(
                model = imageUrl?.let(::upgradeImageUrl),
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // The badge sits in the top-start corner so it does not overlap the star in the
            // top-end corner.
            if (badge != null) {
                Text(badge, Modifier.align(Alignment.TopStart).padding(8.dp), style = MaterialTheme.typography.labelMedium)
            }
            // The star is drawn after the image, so it sits on top. Its own clickable takes the
            // tap, so tapping it toggles the favourite without opening the card.
            Text(
                if (isFavorite) "★" else "☆",
                Modifier.align(Alignment.TopEnd).clickable(onClick = onToggleFavorite).padding(8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // The title is limited to two lines, so long titles do not push the subtitle down.
        Text(title, Modifier.padding(top = 6.dp), maxLines = 2, style = MaterialTheme.typography.bodyMedium)
        // The subtitle uses a muted colour and has no line limit.
        if (subtitle != null) {
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
