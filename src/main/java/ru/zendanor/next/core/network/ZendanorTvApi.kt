/*
 * Builds URLs for the channel, program, archive and favorite endpoints and fetches each one as raw
 * text through the injected HttpClient. Every public method goes through raw, so all of them
 * report errors the same way. enc encodes each value the caller passes in.
 */
package ru.zendanor.next.core.network

import java.net.URLEncoder
import kotlin.coroutines.cancellation.CancellationException

import ru.zendanor.next.core.model.AppError

/** Raw TV/favorites endpoints. */
class ZendanorTvApi(
    private val http: HttpClient,
    baseUrl: String = "https://tv.provider.example/api/",
) : TvApi {
    /**
     * Adds a trailing slash only when it is missing, so "…/api" and "…/api/" both lead to
     * "…/api/tv/get.xml".
     */
    private val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    override suspend fun channels(tvHash: String) = raw(base + "tv/get.xml?hash=" + enc(tvHash))
    /** Channel list for direct network mode (empty login and password). */
    override suspend fun channelsNetwork() = raw(base + "tv/get.xml?login=&password=")
    override suspend fun program(channelId: String) = raw(base + "program/get.xml?id=" + enc(channelId))
    override suspend fun days(channelId: String) = raw(base + "program/days.xml?id=" + enc(channelId))
    /**
     * This uses the same program/get.xml path as program and differs only in the extra date
     * parameter.
     */
    override suspend fun archive(channelId: String, date: String) =
        raw(base + "program/get.xml?id=" + enc(channelId) + "&date=" + enc(date))
    override suspend fun star(channelId: String, tvHash: String) =
        raw(base + "tv/star?channel_id=" + enc(channelId) + "&hash=" + enc(tvHash))
    override suspend fun unstar(channelId: String, tvHash: String) =
        raw(base + "tv/unstar?channel_id=" + enc(channelId) + "&hash=" + enc(tvHash))
    override suspend fun starNetwork(channelId: String) =
        raw(base + "tv/star?channel_id=" + enc(channelId) + "&login=&password=")
    override suspend fun unstarNetwork(channelId: String) =
        raw(base + "tv/unstar?channel_id=" + enc(channelId) + "&login=&password=")

    // AppError and a cancelled caller pass through; any other failure is reported as a network error.
    private suspend fun raw(url: String): Result<String> = try {
        Result.success(http.get(url))
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The original exception is dropped here, and callers see only AppError.Network.
        Result.failure(AppError.Network)
    }

    /**
     * Uses form encoding, so a space becomes "+" and not "%20".
     */
    private fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8.name())
}
