/*
 * Contract for caching raw list XML by key, together with its fetch time.
 */
package ru.zendanor.next.core.data

/** On-device cache of list XML, stored per list key. */
interface CatalogLocalDataSource {
    suspend fun get(key: String): CachedList?

    suspend fun put(key: String, xml: String, fetchedAt: Long)
}
