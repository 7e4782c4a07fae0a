/*
 * A saved favorite, optionally placed in a folder, that converts back to a plain content item.
 */
package ru.zendanor.next.core.library

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

data class FavoriteItem(
    val contentKey: String,
    val contentId: String,
    val section: Section,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val addedAt: Long,
    val folderId: Long?,
) {
    /**
     * Passes five fields positionally; contentKey, addedAt and folderId are dropped.
     */
    fun toContentItem(): ContentItem {
        return ContentItem(
            contentId,
            section,
            title,
            description,
            imageUrl,
        )
    }
}
