/*
 * Backs the catalog cache with Room. get maps a ListCacheEntity row to a CachedList field by
 * field, and put upserts, so writing an existing key again overwrites its earlier XML and time.
 */
package ru.zendanor.next.core.data

import ru.zendanor.next.core.database.dao.ListCacheDao
import ru.zendanor.next.core.database.entity.ListCacheEntity

class RoomCatalogLocalDataSource(private val dao: ListCacheDao) : CatalogLocalDataSource {
    override suspend fun get(key: String): CachedList? = dao.get(key)?.let { CachedList(it.key, it.xml, it.fetchedAt) }

    override suspend fun put(key: String, xml: String, fetchedAt: Long) {
        dao.put(ListCacheEntity(key, xml, fetchedAt))
    }
}
