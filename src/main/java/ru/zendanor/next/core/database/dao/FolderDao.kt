/*
 * Room access to favorite folders, listed by name. insert returns the new row id; because names
 * are unique, a duplicate name aborts with a constraint exception instead of replacing the
 * existing folder.
 */
package ru.zendanor.next.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

import ru.zendanor.next.core.database.entity.FolderEntity

@Dao
interface FolderDao {
    @Query("SELECT * FROM favorite_folder ORDER BY name")
    fun observeAll(): Flow<List<FolderEntity>>

    @Query("SELECT * FROM favorite_folder WHERE id = :id")
    suspend fun find(id: Long): FolderEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(folder: FolderEntity): Long

    @Query("DELETE FROM favorite_folder WHERE id = :id")
    suspend fun delete(id: Long)
}
