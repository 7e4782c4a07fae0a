/*
 * One Room row per exact query text, so queries that differ in letter case stay separate.
 */
package ru.zendanor.next.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistoryEntity(
    @PrimaryKey val query: String,
    val lastUsedAt: Long,
    val useCount: Int,
)
