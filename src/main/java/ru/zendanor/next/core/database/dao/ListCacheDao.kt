/*
 * Reads and writes cached list XML keyed by list key, and put overwrites an existing entry. key is
 * quoted in SQL because it is a keyword.
 */
package ru.zendanor.next.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import ru.zendanor.next.core.database.entity.ListCacheEntity

@Dao
interface ListCacheDao {
    @Query("SELECT * FROM list_cache WHERE `key` = :key")
    suspend fun get(key: String): ListCacheEntity?

    @Upsert
    suspend fun put(entity: ListCacheEntity)

    /**
     * The comparison is strict, so a row fetched exactly at before survives.
     */
    @Query("DELETE FROM list_cache WHERE fetchedAt < :before")
    suspend fun deleteOlderThan(before: Long)

    @Query("DELETE FROM list_cache")
    suspend fun clear()
}
