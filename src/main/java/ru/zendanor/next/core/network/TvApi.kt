/*
 * Declares the TV endpoints as suspend calls that return the raw response text in a Result. Each
 * hash-based call has a network-mode variant that takes no hash.
 */
package ru.zendanor.next.core.network

/** Raw TV/favorites endpoints. */
interface TvApi {
    suspend fun channels(tvHash: String): Result<String>
    suspend fun channelsNetwork(): Result<String> // direct network mode
    suspend fun program(channelId: String): Result<String>
    suspend fun days(channelId: String): Result<String>
    suspend fun archive(channelId: String, date: String): Result<String>
    suspend fun star(channelId: String, tvHash: String): Result<String>
    suspend fun unstar(channelId: String, tvHash: String): Result<String>
    /**
     * The network-mode variants identify no account and need only the channel id.
     */
    suspend fun starNetwork(channelId: String): Result<String>
    suspend fun unstarNetwork(channelId: String): Result<String>
}
