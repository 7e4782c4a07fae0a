/*
 * Room row for one favorite, keyed by contentKey. A null folderId means unfiled, and addedAt
 * drives newest-first listing.
 */
package ru.zendanor.next.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite")
data class FavoriteEntity(
    @PrimaryKey val contentKey: String,
    val contentId: String,
    val section: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val addedAt: Long,
    val folderId: Long? = null,
)
