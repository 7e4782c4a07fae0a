/*
 * Builds favorites and user-show URLs from a section's API name and a URL-encoded hash, then
 * fetches their raw JSON through the HttpClient, wrapping it in a Result.
 */
package ru.zendanor.next.core.network

import java.net.URLEncoder
import kotlin.coroutines.cancellation.CancellationException
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.core.model.Section

/** Справочный API zendanor: отдаёт сырой JSON favorites/user. */
class ZendanorLibraryApi(
    private val http: HttpClient,
    baseUrl: String = "https://library.example/public/",
) : LibraryApi {
    /**
     * Adds a missing trailing slash, so "…/public" plus "tv" becomes "…/public/tv".
     */
    private val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    override suspend fun rawFavorites(section: Section, hash: String): Result<String> =
        raw("$base${section.apiName}/faves?hash=${hash.enc()}")

    override suspend fun rawUserShows(section: Section, hash: String): Result<String> =
        raw("$base${section.apiName}/user?hash=${hash.enc()}")

    private suspend fun raw(url: String): Result<String> = try {
        Result.success(http.get(url))
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(AppError.Network)
    }

    /**
     * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c".
     */
    private fun String.enc() = URLEncoder.encode(this, Charsets.UTF_8.name())
}
