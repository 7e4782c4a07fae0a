/*
 * Keeps favorites, folders and watch history in local DAO tables and maps their entity rows to
 * domain models, both as Flows and as one-shot snapshots. Writes build entities from content or
 * playback items. Favorite keys have the form "sectionApiName:id" and history keys
 * "contentId:episodeId". Merging remote history keeps the record with the later updatedAt. Server
 * import fetches favorites and user-show XML for every Section, parses it with CatalogParser and
 * stores the results. All timestamps come from the replaceable clock field, so time can be fixed
 * from outside.
 */
package ru.zendanor.next.core.library

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import ru.zendanor.next.core.database.dao.FavoriteDao
import ru.zendanor.next.core.database.dao.FolderDao
import ru.zendanor.next.core.database.dao.WatchHistoryDao
import ru.zendanor.next.core.database.entity.FavoriteEntity
import ru.zendanor.next.core.database.entity.FolderEntity
import ru.zendanor.next.core.database.entity.WatchHistoryEntity
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.network.LibraryApi
import ru.zendanor.next.core.network.xml.CatalogParser
import ru.zendanor.next.core.player.PlaybackItem

/** Единый источник правды для избранного и истории просмотра. */ @Singleton class LibraryRepository @Inject constructor(private val favoriteDao: FavoriteDao, private val folderDao: FolderDao, private val historyDao: WatchHistoryDao, private val api: LibraryApi) { internal var clock: () -> Long = { System.currentTimeMillis() }
    fun observeFavorites(): Flow<List<FavoriteItem>> = favoriteDao.observeAll().map { rows -> rows.map { it.toModel() } }

    /**
     * Turning the key list into a Set drops duplicates and gives callers a quick membership test
     * for a contentKey.
     */
    fun observeFavoriteKeys(): Flow<Set<String>> = favoriteDao.observeKeys().map(List<String>::toSet)
    fun observeFolders(): Flow<List<Folder>> = folderDao.observeAll().map { rows -> rows.map { it.toModel() } }
    fun observeHistory(): Flow<List<HistoryItem>> = historyDao.observeAll().map { rows -> rows.map { it.toModel() } }

    fun observeContinueWatching(limit: Int = 20): Flow<List<HistoryItem>> = historyDao.observeContinueWatching(limit).map { rows -> rows.map { it.toModel() } }

    /**
     * Only the first emission of the observed query is taken, so this returns the current list
     * once rather than following later changes.
     */
    suspend fun allFavorites(): List<FavoriteItem> = favoriteDao.observeAll().first().map { it.toModel() }

    suspend fun addFavorite(item: ContentItem, folderId: Long? = null) {
        // The key comes from contentKey, so adding the same item again passes an entity with the
        // same key to upsert, with addedAt set to the current clock value.
        favoriteDao.upsert(FavoriteEntity(item.contentKey(), item.id, item.section.apiName, item.title, item.description, item.imageUrl, clock(), folderId))
    }

    /** Возвращает true, если добавлено, false, если удалено. */
    suspend fun toggleFavorite(item: ContentItem): Boolean {
        val key = item.contentKey()
        // Existence is checked by key first, so one call flips the state: a stored item is deleted
        // and false is returned, otherwise it is written and true is returned.
        return if (favoriteDao.find(key) != null) {
            favoriteDao.delete(key)
            false
        } else {
            favoriteDao.upsert(FavoriteEntity(key, item.id, item.section.apiName, item.title, item.description, item.imageUrl, clock()))
            true
        }
    }

    suspend fun removeFavorite(key: String) { favoriteDao.delete(key) }
    /**
     * An empty list returns without calling the DAO.
     */
    suspend fun removeFavorites(keys: List<String>) { if (keys.isNotEmpty()) favoriteDao.deleteAll(keys) }

    suspend fun clearFavorites() { favoriteDao.clear() }
    /**
     * The name is trimmed before it is checked and stored, so "  Films " becomes "Films". A blank
     * or whitespace-only name returns null and inserts nothing. Otherwise the Long is whatever
     * folderDao.insert returns.
     */
    suspend fun createFolder(name: String): Long? = name.trim().takeIf { it.isNotBlank() }?.let { folderDao.insert(FolderEntity(name = it, createdAt = clock())) }

    suspend fun deleteFolder(id: Long) {
        // Favorites are detached from the folder before the folder row itself is deleted; keep
        // this order when changing the method.
        favoriteDao.detachFolder(id)
        folderDao.delete(id)
    }

    suspend fun moveToFolder(keys: List<String>, folderId: Long?) { if (keys.isNotEmpty()) favoriteDao.moveToFolder(keys, folderId) }

    suspend fun saveProgress(item: PlaybackItem, episode: Episode, positionMs: Long, durationMs: Long, updatedAt: Long = clock(),
                             seasonNumber: Int? = null, episodeNumber: Int? = null) {
        // Both ids are needed to build the composite episodeKey, so a call with either one blank
        // writes nothing.
        if (item.contentId.isBlank() || episode.id.isBlank()) return
        // completed is true once the position reaches 95% of a positive duration: with durationMs
        // 3_600_000, a positionMs of 3_420_000 counts as watched, and a durationMs of 0 never
        // does. The item's image takes precedence, and the episode image is used only when the
        // item has none.
        historyDao.upsert(WatchHistoryEntity(
            episodeKey = "${item.contentId}:${episode.id}", contentId = item.contentId, section = item.section.apiName,
            contentTitle = item.title, episodeId = episode.id, episodeTitle = episode.title, streamUrl = episode.streamUrl,
            imageUrl = item.imageUrl ?: episode.imageUrl, positionMs = positionMs, durationMs = durationMs,
            updatedAt = updatedAt, completed = durationMs > 0 && positionMs >= durationMs * 0.95,
            seasonNumber = seasonNumber, episodeNumber = episodeNumber,
        ))
    }

    suspend fun deleteHistory(episodeKey: String) { historyDao.delete(episodeKey) }
    suspend fun clearHistory() { historyDao.clear() }

    /**
     * Reads one snapshot of the whole history, filters it by contentId in memory and returns the
     * row with the largest updatedAt, or null when nothing matches.
     */
    suspend fun latestHistoryFor(contentId: String): HistoryItem? = historyDao.observeAll().first().filter { it.contentId == contentId }.maxByOrNull { it.updatedAt }?.toModel()

    suspend fun allHistory(): List<HistoryItem> = historyDao.observeAll().first().map { it.toModel() }

    suspend fun upsertHistory(items: List<HistoryItem>) {
        items.forEach { remote ->
            val key = "${remote.contentId}:${remote.episodeId}"
            val existing = historyDao.find(key)
            // The remote item is written when no local row exists or when the local updatedAt is
            // not later; equal times go to the remote item. A local row with a later time stays
            // untouched.
            if (existing == null || existing.updatedAt <= remote.updatedAt) {
                // A blank remote streamUrl, a missing imageUrl and missing season or episode
                // numbers fall back to the existing row's values. Given the check above, the maxOf
                // always yields remote.updatedAt.
                historyDao.upsert(WatchHistoryEntity(
                    episodeKey = key, contentId = remote.contentId, section = remote.section.apiName,
                    contentTitle = remote.contentTitle, episodeId = remote.episodeId, episodeTitle = remote.episodeTitle,
                    streamUrl = remote.streamUrl.ifBlank { existing?.streamUrl.orEmpty() }, imageUrl = remote.imageUrl ?: existing?.imageUrl,
                    positionMs = remote.positionMs, durationMs = remote.durationMs, updatedAt = maxOf(remote.updatedAt, existing?.updatedAt ?: remote.updatedAt),
                    completed = remote.completed, seasonNumber = remote.seasonNumber ?: existing?.seasonNumber, episodeNumber = remote.episodeNumber ?: existing?.episodeNumber,
                ))
            }
        }
    }

    /**
     * A blank session hash fails at once, before any request is made. Every row written by this
     * import shares the single timestamp now.
     */
    suspend fun importFromServer(session: AuthSession): ImportResult {
        val hash = session.hash
        if (hash.isBlank()) return ImportResult.Failure("Для импорта нужен вход Zendanor")
        val now = clock()
        var imported = 0
        var succeeded = 0
        // Each section makes two requests. A failed request gives null from getOrNull and is
        // skipped silently, and succeeded counts only the responses that arrived.
        for (section in Section.entries) {
            api.rawFavorites(section, hash).getOrNull()?.let { xml ->
                succeeded += 1
                CatalogParser.parse(xml, section).forEach { item ->
                    favoriteDao.upsert(FavoriteEntity(item.contentKey(), item.id, section.apiName, item.title, item.description, item.imageUrl, now))
                    imported += 1
                }
            }
            // Shows from this list go into history under a "server:section:id" key, with an empty
            // episode id and stream and with position, duration and completed all zero or false.
            api.rawUserShows(section, hash).getOrNull()?.let { xml ->
                succeeded += 1
                CatalogParser.parse(xml, section).forEach { item ->
                    historyDao.upsert(WatchHistoryEntity("server:${section.apiName}:${item.id}", item.id, section.apiName, item.title, "", "Я смотрю", "", item.imageUrl, 0, 0, now, false))
                    imported += 1
                }
            }
        }
        // Failure is returned only when every request failed. Otherwise the result is Success with
        // the number of parsed items, which can be 0. For example, if one section returns 3
        // favorites and everything else fails, the result is Success(3).
        return if (succeeded == 0) ImportResult.Failure("Не удалось загрузить данные с сервера") else ImportResult.Success(imported)
    }

    /**
     * Putting the section in the key keeps equal ids from different sections apart.
     */
    private fun ContentItem.contentKey(): String = "${section.apiName}:$id"

    private fun FavoriteEntity.toModel(): FavoriteItem = FavoriteItem(
        contentKey, contentId, Section.fromApiName(section), title, description, imageUrl, addedAt, folderId,
    )

    private fun FolderEntity.toModel(): Folder = Folder(id, name, createdAt)

    private fun WatchHistoryEntity.toModel(): HistoryItem = HistoryItem(
        episodeKey, contentId, Section.fromApiName(section), contentTitle, episodeId, episodeTitle, streamUrl,
        imageUrl, positionMs, durationMs, updatedAt, completed, seasonNumber, episodeNumber,
    )
}
