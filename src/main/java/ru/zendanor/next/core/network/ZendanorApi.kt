/*
 * Builds catalog endpoint URLs from one base address and fetches each as raw text through
 * HttpClient, returning the outcome as a Result. Every public method only composes a path and
 * query string and then delegates to raw, which never throws. Only search queries and letters are
 * URL-encoded; pages and ids are inserted exactly as given.
 */
package ru.zendanor.next.core.network

import java.net.URLEncoder
import kotlin.coroutines.cancellation.CancellationException
import kotlin.text.Charsets
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.core.model.Section

class ZendanorApi(
    private val http: HttpClient,
    baseUrl: String = "https://catalog.example/public/",
) : CatalogApi {
    private val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    override suspend fun rawCatalog(section: Section, page: Int) =
        raw("$base${section.apiName}?page=$page")

    override suspend fun rawSearch(section: Section, query: String) =
        raw("$base${section.apiName}?search=${query.encoded()}")

    override suspend fun rawGenres() =
        raw("${base}genres")

    override suspend fun rawByGenre(section: Section, id: String) =
        raw("$base${section.apiName}/genre?id=$id")

    override suspend fun rawByLetter(section: Section, letter: String) =
        raw("$base${section.apiName}/letter/${letter.encoded()}")

    override suspend fun rawSeasons(id: String) =
        raw("${base}series/categories/?id=$id")

    override suspend fun rawEpisodes(seasonId: String) =
        raw("${base}series/category/?id=$seasonId")

    override suspend fun rawAllEpisodes(contentId: String) =
        raw("${base}series?id=$contentId")

    /**
     * The same request as rawAllEpisodes, plus a bare movie flag that has no value.
     */
    override suspend fun rawMovieEpisodes(contentId: String) =
        raw("${base}series?id=$contentId&movie")

    override suspend fun rawDetails(id: String) =
        raw("${base}get_description?id=$id")

    // App errors pass through and a cancelled caller stays cancelled; any other failure is
    // reported as a network error.
    private suspend fun raw(url: String): Result<String> = try {
        Result.success(http.get(url))
    } catch (error: AppError) {
        Result.failure(error)
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        // Any other exception collapses into AppError.Network, and its message is dropped.
        Result.failure(AppError.Network)
    }

    /**
     * This uses form encoding, so a space becomes "+" rather than "%20".
     */
    private fun String.encoded(): String = URLEncoder.encode(this, Charsets.UTF_8.name())
}
