/*
 * Wraps LibraryViewModel.toggleFavorite as a (ContentItem) -> Unit function object, usable
 * wherever a plain callback is expected.
 */
package ru.zendanor.next.app.navigation

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.feature.library.LibraryViewModel

class FavoriteToggle(private val viewModel: LibraryViewModel) : (ContentItem) -> Unit {
    override fun invoke(item: ContentItem) = viewModel.toggleFavorite(item)
}
