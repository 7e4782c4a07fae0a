/*
 * Receives catalog items as they are loaded so that they can be found offline later.
 */
package ru.zendanor.next.core.search

import ru.zendanor.next.core.model.ContentItem

interface SearchIndexer {
    suspend fun index(items: List<ContentItem>)
}

/** Indexes nothing: the default when no index is wired in. */
object NoOpSearchIndexer : SearchIndexer {
    override suspend fun index(items: List<ContentItem>) = Unit
}
