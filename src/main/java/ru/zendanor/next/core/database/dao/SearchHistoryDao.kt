/*
 * Stores one row per exact query text. upsert replaces the whole row, so counting a repeat means
 * reading it with find and writing useCount + 1, for example 2 becomes 3.
 */
package ru.zendanor.next.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import ru.zendanor.next.core.database.entity.SearchHistoryEntity

@Dao
interface SearchHistoryDao {
    @Upsert
    suspend fun upsert(entity: SearchHistoryEntity)

    @Query("SELECT * FROM search_history WHERE `query` = :query")
    suspend fun find(query: String): SearchHistoryEntity?

    @Query("SELECT * FROM search_history ORDER BY lastUsedAt DESC LIMIT :limit")
    suspend fun recent(limit: Int): List<SearchHistoryEntity>

    @Query("DELETE FROM search_history")
    suspend fun clear()
}
