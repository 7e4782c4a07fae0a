/*
 * Catalog queries for listing, searching and filtering sections and for moving from a title to its
 * seasons and episodes. Every call yields an unparsed String in a Result.
 */
package ru.zendanor.next.core.network

import ru.zendanor.next.core.model.Section

interface CatalogApi {
    suspend fun rawCatalog(section: Section, page: Int): Result<String>
    suspend fun rawSearch(section: Section, query: String): Result<String>
    suspend fun rawDetails(id: String): Result<String>
    suspend fun rawGenres(): Result<String>
    suspend fun rawByGenre(section: Section, id: String): Result<String>
    suspend fun rawByLetter(section: Section, letter: String): Result<String>
    /**
     * rawSeasons lists the seasons of a title, and rawEpisodes takes one season's id;
     * rawAllEpisodes and rawMovieEpisodes take a content id instead.
     */
    suspend fun rawSeasons(id: String): Result<String>
    suspend fun rawEpisodes(seasonId: String): Result<String>
    suspend fun rawAllEpisodes(contentId: String): Result<String>
    suspend fun rawMovieEpisodes(contentId: String): Result<String>
}
