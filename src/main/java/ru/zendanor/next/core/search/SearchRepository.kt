/*
 * Searches the catalog by merging live API results with a locally stored index and keeps a history
 * of past queries for suggestions. index stores items under a section-plus-id key with a
 * normalized title. search queries sections in parallel, indexes what comes back, then adds local
 * index matches and a fuzzy fallback before ranking everything by title score. indexCatalog fills
 * the index ahead of time page by page, and record and suggestions share the history store; all
 * timestamps come from the injected clock.
 */
package ru.zendanor.next.core.search

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import ru.zendanor.next.core.database.dao.SearchHistoryDao
import ru.zendanor.next.core.database.dao.SearchIndexDao
import ru.zendanor.next.core.database.entity.SearchHistoryEntity
import ru.zendanor.next.core.database.entity.SearchIndexEntity
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Genre
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.core.network.xml.CatalogParser

class SearchRepository(
    private val api: CatalogApi,
    private val indexDao: SearchIndexDao,
    private val historyDao: SearchHistoryDao,
    private val clock: () -> Long = System::currentTimeMillis,
) : SearchIndexer {
    /**
     * The key joins section apiName and id, so indexing the same item again replaces its row
     * instead of adding another; every item in one call gets the same indexedAt.
     */
    override suspend fun index(items: List<ContentItem>) {
        if (items.isEmpty()) return
        val now = clock()
        indexDao.upsertAll(
            items.map { item ->
                SearchIndexEntity(
                    contentKey = "${item.section.apiName}:${item.id}",
                    contentId = item.id,
                    section = item.section.apiName,
                    title = item.title,
                    description = item.description,
                    imageUrl = item.imageUrl,
                    normalizedTitle = SearchNormalizer.normalize(item.title),
                    indexedAt = now,
                )
            },
        )
    }

    suspend fun search(query: String, section: Section? = null, genreId: String? = null): SearchResult {
        val normalized = SearchNormalizer.normalize(query)
        if (normalized.isBlank()) return SearchResult(emptyList())

        // A null section means every Section entry is queried, one async request each.
        val sectionsToQuery = section?.let(::listOf) ?: Section.entries
        val online = coroutineScope {
            sectionsToQuery.map { current ->
                async {
                    // A genre id replaces the text request; a failed request or parse becomes an
                    // empty list, so one bad section never fails the whole search.
                    val raw = if (genreId != null) api.rawByGenre(current, genreId) else api.rawSearch(current, query)
                    raw.mapCatching { CatalogParser.parse(it, current) }
                        .getOrElse { emptyList() }
                        .filter { SearchNormalizer.titleScore(query, it.title) != null }
                }
            }.awaitAll().flatten()
        }
        // Online results are indexed before the local lookup, so they can come back again from the
        // index; the distinctBy below removes those repeats.
        index(online)

        val local = if (genreId == null) {
            indexDao.search("%$normalized%", limit = 50).map(::toContentItem)
        } else {
            emptyList()
        }

        // Few direct matches: score recently indexed titles as a fuzzy fallback.
        val fuzzy = if (genreId == null && local.size < 10) {
            // Scores up to 500 recent rows and keeps the 30 lowest scores, since a lower score
            // ranks higher here, as in the final sort.
            indexDao.recent(500)
                .mapNotNull { entity ->
                    SearchNormalizer.titleScore(normalized, entity.normalizedTitle)
                        ?.let { score -> entity to score }
                }
                .sortedBy { it.second }
                .take(30)
                .map { (entity, _) -> toContentItem(entity) }
        } else {
            emptyList()
        }

        // distinctBy keeps the first copy, so online beats local beats fuzzy; the section filter
        // is needed because the local and fuzzy lookups ignore section, and items with no score
        // sort last by title.
        val combined = (online + local + fuzzy)
            .distinctBy { "${it.section.apiName}:${it.id}" }
            .filter { item -> section == null || item.section == section }
            .sortedWith(
                compareBy<ContentItem> { item ->
                    SearchNormalizer.titleScore(normalized, item.title) ?: Int.MAX_VALUE
                }.thenBy { it.title },
            )
        return SearchResult(combined)
    }

    suspend fun genres(): Result<List<Genre>> = api.rawGenres().mapCatching { CatalogParser.parseGenres(it) }

    suspend fun indexCount() = indexDao.count()

    suspend fun suggestions(query: String, limit: Int = 8): List<String> {
        val normalized = SearchNormalizer.normalize(query)
        // A typed query filters the whole history, so an older matching query is suggested too.
        val history = historyDao.recent(if (normalized.isBlank()) limit else Int.MAX_VALUE)
            .map { it.query }
            .filter { text -> normalized.isBlank() || SearchNormalizer.normalize(text).contains(normalized) }
        // A blank query returns only recent history; otherwise matching history comes before index
        // titles, repeats removed.
        if (normalized.isBlank()) return history.take(limit)
        val titles = indexDao.search("%$normalized%", limit).map { it.title }
        return (history + titles).distinct().take(limit)
    }

    suspend fun record(query: String) {
        val clean = query.trim()
        // Trimmed queries shorter than two characters are not recorded; a repeated query keeps one
        // row and its useCount goes up by one.
        if (clean.length < 2) return
        val existing = historyDao.find(clean)
        historyDao.upsert(
            SearchHistoryEntity(
                query = clean,
                lastUsedAt = clock(),
                useCount = (existing?.useCount ?: 0) + 1,
            ),
        )
    }

    suspend fun history(limit: Int = 10) = historyDao.recent(limit).map { it.query }

    suspend fun clearHistory() {
        historyDao.clear()
    }

    suspend fun indexCatalog(pagesPerSection: Int = 5, onProgress: (String) -> Unit = {}) {
        Section.entries.forEach { section ->
            for (page in 1..pagesPerSection) {
                val raw = api.rawCatalog(section, page)
                val items = raw.mapCatching { CatalogParser.parse(it, section) }.getOrElse { emptyList() }
                // The first empty or failed page ends that section; progress reports page times
                // ten, so page 3 reports 30.
                if (items.isEmpty()) break
                index(items)
                onProgress("${section.displayName}: ${page * 10}")
            }
        }
    }

    /**
     * Section.fromApiName turns the stored apiName back into the Section written by index.
     */
    private fun toContentItem(entity: SearchIndexEntity) = ContentItem(
        id = entity.contentId,
        section = Section.fromApiName(entity.section),
        title = entity.title,
        description = entity.description,
        imageUrl = entity.imageUrl,
    )
}
