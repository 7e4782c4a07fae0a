/*
 * Wraps LibraryViewModel.toggleFavorite as a one-argument function object bound to a given
 * receiver.
 */
package ru.zendanor.next.app.navigation

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.feature.library.LibraryViewModel

private class ToggleFavoriteReference(
    receiver: Any
) : FunctionReferenceImpl(
    1,
    receiver,
    LibraryViewModel::class.java,
    "toggleFavorite",
    "toggleFavorite(Lru/zendanor/next/core/model/ContentItem;)V",
    0
),
    (ContentItem) -> Any? {
    /**
     * The receiver is cast here, so a receiver that is not a LibraryViewModel throws
     * ClassCastException.
     */
    override fun invoke(item: ContentItem) {
        (receiver as LibraryViewModel).toggleFavorite(item)
    }
}
