/*
 * Serves catalog listings, filters, seasons, episodes and details by fetching XML through the API,
 * storing non-blank payloads in the local source with their fetch time, and parsing them on a
 * background dispatcher. Every cached call goes through `cached`, which checks the age of the
 * stored entry against a per-kind TTL before touching the network. All parsing then goes through
 * `parseXml`, so parser exceptions come back as `AppError.Parse` results. Item lists from catalog,
 * search and genre or letter filters are also passed to the search indexer on success, whether
 * they came from the network or from the cache.
 */
package ru.zendanor.next.core.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.core.model.ContentDetails
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Genre
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.core.network.xml.CatalogParser
import ru.zendanor.next.core.network.xml.DetailParser
import ru.zendanor.next.core.search.NoOpSearchIndexer
import ru.zendanor.next.core.search.SearchIndexer

/**
 * Fetches catalog XML via [CatalogApi], parses to models via [CatalogParser], and caches the raw
 * XML by query key. On fetch failure with cached XML it returns the cached version.
 */
class CatalogRepository(
    private val api: CatalogApi,
    private val local: CatalogLocalDataSource,
    private val clock: () -> Long = System::currentTimeMillis,
    /** Where XML parsing runs. */
    private val parseDispatcher: CoroutineDispatcher = Dispatchers.Default,
    /**
     * Persists each fetched/cached item page into the local search index. No-op by default.
     */
    private val searchIndexer: SearchIndexer = NoOpSearchIndexer,
) {

    /**
     * Page results are keyed by section and page number, so each page ages separately. Only this
     * method and `genres` expose `forceRefresh`; the other cached calls always honour their TTL.
     */
    suspend fun catalog(section: Section, page: Int, forceRefresh: Boolean = false): Result<List<ContentItem>> =
        cached(
            key = "catalog:${section.apiName}:$page",
            ttlMs = CATALOG_TTL,
            forceRefresh = forceRefresh,
            fetch = { api.rawCatalog(section, page) },
            parse = { xml -> CatalogParser.parse(xml, section) },
        ).onSuccess { searchIndexer.index(it) }

    /** Search: live network only, not cached. */
    suspend fun search(section: Section, query: String): Result<List<ContentItem>> =
        parse(api.rawSearch(section, query)) { CatalogParser.parse(it, section) }
            .onSuccess { searchIndexer.index(it) }

    /**
     * Reads the last-cached catalog page and parses it.
     * null if the page was never cached or cannot be parsed.
     */
    suspend fun cachedCatalog(section: Section, page: Int): List<ContentItem>? {
        // The key string must match the one built in `catalog`, or this lookup never finds a page
        // stored there.
        val entry = local.get("catalog:${section.apiName}:$page") ?: return null
        // The stored page is returned regardless of its age, since `fetchedAt` is never checked
        // here.
        return withContext(parseDispatcher) {
            // A parse failure is turned into null, the same as a missing page, so callers cannot
            // tell the two apart.
            runCatching { CatalogParser.parse(entry.xml, section) }.getOrNull()
        }
    }

    /**
     * Genres are not tied to a section, so one key covers the whole list.
     */
    suspend fun genres(forceRefresh: Boolean = false): Result<List<Genre>> =
        cached(
            key = "genres",
            ttlMs = GENRES_TTL,
            forceRefresh = forceRefresh,
            fetch = { api.rawGenres() },
            parse = { xml -> CatalogParser.parseGenres(xml) },
        )

    /**
     * The section is part of the key, so the same genre id is cached separately for each section.
     */
    suspend fun byGenre(section: Section, id: String): Result<List<ContentItem>> =
        cached(
            key = "genre:${section.apiName}:$id",
            ttlMs = FILTER_TTL,
            forceRefresh = false,
            fetch = { api.rawByGenre(section, id) },
            parse = { xml -> CatalogParser.parse(xml, section) },
        ).onSuccess { searchIndexer.index(it) }

    /**
     * The letter is used in the key exactly as given, with no case folding.
     */
    suspend fun byLetter(section: Section, letter: String): Result<List<ContentItem>> =
        cached(
            key = "letter:${section.apiName}:$letter",
            ttlMs = FILTER_TTL,
            forceRefresh = false,
            fetch = { api.rawByLetter(section, letter) },
            parse = { xml -> CatalogParser.parse(xml, section) },
        ).onSuccess { searchIndexer.index(it) }

    /**
     * Seasons are keyed only by content id, with no section.
     */
    suspend fun seasons(id: String): Result<List<Season>> =
        cached(
            key = "seasons:$id",
            ttlMs = SEASONS_TTL,
            forceRefresh = false,
            fetch = { api.rawSeasons(id) },
            parse = { xml -> CatalogParser.parseSeasons(xml) },
        )

    /**
     * Season episodes and flat series episodes use different keys, so they are cached separately
     * even when the ids match.
     */
    suspend fun episodes(seasonId: String): Result<List<Episode>> =
        cached(
            key = "episodes:$seasonId",
            ttlMs = EPISODES_TTL,
            forceRefresh = false,
            fetch = { api.rawEpisodes(seasonId) },
            parse = { xml -> DetailParser.parseEpisodes(xml) },
        )

    /** Ungrouped flat episodes of a series with [contentId]. */
    suspend fun allEpisodes(contentId: String): Result<List<Episode>> =
        cached(
            key = "all_episodes:$contentId",
            ttlMs = EPISODES_TTL,
            forceRefresh = false,
            fetch = { api.rawAllEpisodes(contentId) },
            parse = { xml -> DetailParser.parseEpisodes(xml) },
        )

    /** The player queue for an item: a movie's own chapters or a series' full episode list. */
    suspend fun episodesFor(contentId: String, section: Section): Result<List<Episode>> =
        cached(
            key = "episodes_for:${section.apiName}:$contentId",
            ttlMs = EPISODES_TTL,
            forceRefresh = false,
            fetch = {
                if (section == Section.MOVIE) api.rawMovieEpisodes(contentId) else api.rawAllEpisodes(contentId)
            },
            parse = { xml -> DetailParser.parseEpisodes(xml) },
        )

    /**
     * Content description. The listing-sourced [title]/[description]/[imageUrl] are handed to the
     * parser along with the fetched XML.
     */
    suspend fun details(
        id: String,
        title: String,
        description: String,
        imageUrl: String?,
    ): Result<ContentDetails> =
        cached(
            key = "details:$id",
            ttlMs = DETAILS_TTL,
            forceRefresh = false,
            fetch = { api.rawDetails(id) },
            parse = { xml -> DetailParser.parseDescription(id, title, description, imageUrl, xml) },
        )

    /**
     * A fresh-enough cache hit is returned without network; otherwise fetch, and if the fetch
     * fails, return the stale cache if present, else the failure.
     */
    private suspend fun <T> cached(
        key: String,
        ttlMs: Long,
        forceRefresh: Boolean,
        fetch: suspend () -> Result<String>,
        parse: (String) -> T,
    ): Result<T> {
        // The entry is read once and reused both for the freshness test and for the stale fallback
        // after a failed fetch.
        val entry = local.get(key)
        val now = clock()
        // The boundary counts as fresh. With CATALOG_TTL = 900,000 ms, an entry stored at
        // 1,000,000 is still fresh at 1,900,000, but stale at 1,900,001.
        val isFresh = entry != null && now - entry.fetchedAt <= ttlMs
        // A fresh entry that fails to parse returns `AppError.Parse` directly, with no retry over
        // the network.
        if (!forceRefresh && isFresh) return parseXml(entry!!.xml, parse)

        // The fetch is made even when a stale entry exists; staleness alone never serves old data
        // while the network works.
        val fetched = fetch()
        val error = fetched.exceptionOrNull()
        return if (error == null) {
            val xml = fetched.getOrThrow()
            // The time stored is the one read before the fetch, so the entry's age includes the
            // fetch duration. A blank body is not cached, but it is still parsed and returned.
            if (xml.isNotBlank()) local.put(key, xml, now)
            parseXml(xml, parse)
        } else {
            // Network failed: fall back to whatever is cached (even stale), else the failure.
            if (entry != null) parseXml(entry.xml, parse) else Result.failure(error)
        }
    }

    /**
     * Used by `search`, which has no cache: a network failure passes through unchanged, and a
     * success goes to `parseXml`.
     */
    private suspend fun <T> parse(result: Result<String>, block: (String) -> T): Result<T> =
        result.fold({ xml -> parseXml(xml, block) }, { Result.failure(it) })

    /**
     * Parses on [parseDispatcher]. A malformed payload surfaces as a clean [AppError.Parse]
     * failure, never a thrown parse exception.
     */
    private suspend fun <T> parseXml(xml: String, block: (String) -> T): Result<T> =
        withContext(parseDispatcher) {
            try {
                Result.success(block(xml))
            } catch (e: Exception) {
                // The caught exception is dropped, so every parser problem shows up as the same
                // `AppError.Parse` value.
                Result.failure(AppError.Parse)
            }
        }

    /**
     * All TTLs are in milliseconds. The final `1000L` factor makes each product a Long. For
     * example, DETAILS_TTL is 604,800,000 ms (one week) and CATALOG_TTL is 900,000 ms (15
     * minutes).
     */
    private companion object {
        const val CATALOG_TTL = 15 * 60 * 1000L
        const val GENRES_TTL = 24 * 60 * 60 * 1000L
        const val FILTER_TTL = 60 * 60 * 1000L
        const val SEASONS_TTL = 30 * 60 * 1000L
        const val EPISODES_TTL = 30 * 60 * 1000L
        const val DETAILS_TTL = 7 * 24 * 60 * 60 * 1000L
    }
}
