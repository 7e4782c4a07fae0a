/*
 * Room row for one cached list, where fetchedAt drives age-based deletion.
 */
package ru.zendanor.next.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "list_cache")
data class ListCacheEntity(
    @PrimaryKey val key: String,
    val xml: String,
    val fetchedAt: Long,
)
