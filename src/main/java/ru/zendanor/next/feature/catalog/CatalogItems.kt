/*
 * The catalog grid's cells: a poster card with its own favourite mark, and the full-width rows for
 * the first load, a failed load with retry, and a further page loading. Also the favourite key of
 * a content item.
 */
package ru.zendanor.next.feature.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.ui.components.PosterCard

/** The favourite key "apiName:id", the form the library stores favourites under. */
val ContentItem.key: String get() = "${section.apiName}:$id"

/**
 * The star flips at once on a tap and follows [initiallyFavorite] again whenever the caller passes
 * a new value.
 */
@Composable
fun CatalogCard(
    item: ContentItem,
    initiallyFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onClick: () -> Unit,
) {
    var favorite by remember(initiallyFavorite) { mutableStateOf(initiallyFavorite) }
    PosterCard(
        title = item.title,
        imageUrl = item.imageUrl,
        isFavorite = favorite,
        null,
        null,
        onClick = onClick,
        onToggleFavorite = {
            favorite = !favorite
            onToggleFavorite()
        },
    )
}

@Composable
fun CatalogLoadingItem(modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun CatalogErrorItem(modifier: Modifier, onRetry: () -> Unit) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Не удалось загрузить каталог")
        Button(onClick = onRetry, modifier = Modifier.padding(top = 8.dp)) { Text("Повторить") }
    }
}

@Composable
fun CatalogAppendLoadingItem(modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp))
    }
}
