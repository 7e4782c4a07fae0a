/*
 * Room access to the favorite table, keyed by contentKey. The flows re-emit whenever the table
 * changes, upsert replaces the whole row for an existing key, and folder membership lives only in
 * each row's nullable folderId.
 */
package ru.zendanor.next.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import kotlinx.coroutines.flow.Flow

import ru.zendanor.next.core.database.entity.FavoriteEntity

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorite ORDER BY addedAt DESC")
    fun observeAll(): Flow<List<FavoriteEntity>>

    @Query("SELECT contentKey FROM favorite")
    fun observeKeys(): Flow<List<String>>

    @Query("SELECT * FROM favorite WHERE contentKey = :key")
    suspend fun find(key: String): FavoriteEntity?

    @Upsert
    suspend fun upsert(entity: FavoriteEntity)

    @Query("DELETE FROM favorite WHERE contentKey = :key")
    suspend fun delete(key: String)

    @Query("DELETE FROM favorite WHERE contentKey IN (:keys)")
    suspend fun deleteAll(keys: List<String>)

    /**
     * A null folderId unfiles the given favorites, and an empty keys list matches no rows.
     */
    @Query("UPDATE favorite SET folderId = :folderId WHERE contentKey IN (:keys)")
    suspend fun moveToFolder(keys: List<String>, folderId: Long?)

    /** Moves every favorite in the folder back to unfiled. */
    @Query("UPDATE favorite SET folderId = NULL WHERE folderId = :folderId")
    suspend fun detachFolder(folderId: Long)

    @Query("DELETE FROM favorite")
    suspend fun clear()
}
