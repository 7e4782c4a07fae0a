/*
 * Fills the local search index from the catalog once, when it is still empty, so that search can
 * find titles offline. ZendanorNextApp calls start shortly after launch.
 */
package ru.zendanor.next.core.search

import javax.inject.Inject
import javax.inject.Singleton
import ru.zendanor.next.core.logging.AppLog

@Singleton
class SearchBootstrap @Inject constructor(
    private val repository: SearchRepository,
    private val appLog: AppLog,
) {
    suspend fun start() {
        if (repository.indexCount() > 0) return
        appLog.i("Search", "index is empty, indexing the catalog")
        repository.indexCatalog { progress -> appLog.i("Search", "indexed $progress") }
    }
}
