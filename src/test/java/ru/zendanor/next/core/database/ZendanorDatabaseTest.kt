/*
 * Checks two DAO queries on an in-memory database: the continue-watching list and list-cache
 * expiry. entry builds watch-history rows that differ only in key, position and update time, so
 * ordering and filtering can be read straight from the asserts.
 */
package ru.zendanor.next.core.database

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.database.entity.ListCacheEntity
import ru.zendanor.next.core.database.entity.WatchHistoryEntity

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ZendanorDatabaseTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ZendanorDatabase::class.java).build()

    private fun entry(key: String, position: Long, updatedAt: Long) = WatchHistoryEntity(
        episodeKey = key, contentId = "c", section = "series", contentTitle = "T", episodeId = key,
        episodeTitle = "E", streamUrl = "u", imageUrl = null, positionMs = position, durationMs = 10_000,
        updatedAt = updatedAt, completed = false,
    )

    @Test
    fun continueWatchingListsStartedEpisodesNewestFirst() = runBlocking {
        val dao = db.watchHistoryDao()
        dao.upsert(entry("a", 1_500, 100))
        dao.upsert(entry("b", 0, 300))
        dao.upsert(entry("c", 2_000, 200))
        // b is left out because its position is 0. The rest come newest first: c at 200 before a
        // at 100.
        assertEquals(listOf("c", "a"), dao.observeContinueWatching(10).first().map { it.episodeKey })
        // The limit applies after ordering, so a limit of 1 keeps only the newest started episode.
        assertEquals(listOf("c"), dao.observeContinueWatching(1).first().map { it.episodeKey })
        // observeAll keeps the unstarted entry and orders all three by updatedAt descending: 300,
        // 200, 100.
        assertEquals(listOf("b", "c", "a"), dao.observeAll().first().map { it.episodeKey })
        // Upserting an existing key replaces that row, so the position becomes 5_000.
        dao.upsert(entry("a", 5_000, 400))
        assertEquals(5_000L, dao.find("a")?.positionMs)
        dao.delete("a")
        assertNull(dao.find("a"))
    }

    @Test
    fun listCacheExpiryKeepsRowsFetchedAtTheCutOff() = runBlocking {
        val dao = db.listCacheDao()
        dao.put(ListCacheEntity("old", "<units/>", 100))
        dao.put(ListCacheEntity("edge", "<units/>", 200))
        // A second put with the same key overwrites the first row.
        dao.put(ListCacheEntity("edge", "<units>new</units>", 200))
        // Only rows strictly older than the cut-off are deleted: the row at 100 goes, the row at
        // exactly 200 stays.
        dao.deleteOlderThan(200)
        assertNull(dao.get("old"))
        assertEquals("<units>new</units>", dao.get("edge")?.xml)
    }
}
