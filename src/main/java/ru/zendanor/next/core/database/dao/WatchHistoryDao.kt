/*
 * Room access to watch progress keyed by episodeKey. Both observe flows re-emit on any change to
 * the table and list the newest updatedAt first.
 */
package ru.zendanor.next.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import kotlinx.coroutines.flow.Flow

import ru.zendanor.next.core.database.entity.WatchHistoryEntity

@Dao
interface WatchHistoryDao {
    /**
     * Only entries with a saved position count: positionMs 0 is left out and 1500 is kept. The
     * limit applies after sorting by recency.
     */
    @Query("SELECT * FROM watch_history WHERE positionMs > 0 ORDER BY updatedAt DESC LIMIT :limit")
    fun observeContinueWatching(limit: Int): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE episodeKey = :key")
    suspend fun find(key: String): WatchHistoryEntity?

    @Upsert
    suspend fun upsert(entity: WatchHistoryEntity)

    @Query("DELETE FROM watch_history WHERE episodeKey = :key")
    suspend fun delete(key: String)

    @Query("DELETE FROM watch_history")
    suspend fun clear()
}
