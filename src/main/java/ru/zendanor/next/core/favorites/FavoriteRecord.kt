/*
 * Holds one favorite entry; every field has a default, so a record can be built from only the
 * known values.
 */
package ru.zendanor.next.core.favorites

data class FavoriteRecord(
    val itemKey: String = "",
    val kind: String = "content",
    val contentId: String = "",
    val section: String = "",
    val title: String = "",
    val imageUrl: String = "",
    val deleted: Int = 0,
    val updatedAt: Long = 0L,
)
