/*
 * Carries one search-index row: display fields, a separately stored normalized title, and an
 * update timestamp.
 */
package ru.zendanor.next.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_index")
data class SearchIndexEntity(
    @PrimaryKey val contentKey: String,
    val contentId: String,
    val section: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val normalizedTitle: String,
    val indexedAt: Long
)
