/*
 * Local search index over titles and descriptions, filled in batches by upsertAll and read through
 * search, recent and count.
 */
package ru.zendanor.next.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import ru.zendanor.next.core.database.entity.SearchIndexEntity

@Dao
interface SearchIndexDao {
    @Upsert
    suspend fun upsertAll(items: List<SearchIndexEntity>)

    /**
     * No wildcards are added here, so the caller passes them, for example %news%. NOCASE folds
     * only ASCII letters. Matches are sorted by title before the limit cuts them.
     */
    @Query("SELECT * FROM search_index WHERE title LIKE :query COLLATE NOCASE " + "OR description LIKE :query COLLATE NOCASE ORDER BY title LIMIT :limit")
    suspend fun search(query: String, limit: Int): List<SearchIndexEntity>

    @Query("SELECT * FROM search_index ORDER BY indexedAt DESC LIMIT :limit")
    suspend fun recent(limit: Int): List<SearchIndexEntity>

    @Query("SELECT COUNT(*) FROM search_index")
    suspend fun count(): Int

    @Query("DELETE FROM search_index")
    suspend fun clear()
}
