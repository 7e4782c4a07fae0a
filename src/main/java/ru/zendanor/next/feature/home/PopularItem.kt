/*
 * One cell of the home screen's "popular now" grid: the item's poster card, starred when its key
 * is among the favourite keys.
 */
package ru.zendanor.next.feature.home

import androidx.compose.runtime.Composable
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.ui.components.PosterCard
import ru.zendanor.next.feature.catalog.key

@Composable
internal fun PopularItem(
    item: ContentItem,
    favoriteKeys: Set<String>,
    onClick: (ContentItem) -> Unit,
    onToggleFavorite: (ContentItem) -> Unit,
) {
    PosterCard(
        title = item.title,
        imageUrl = item.imageUrl,
        isFavorite = item.key in favoriteKeys,
        subtitle = null,
        badge = null,
        onClick = { onClick(item) },
        onToggleFavorite = { onToggleFavorite(item) },
    )
}
