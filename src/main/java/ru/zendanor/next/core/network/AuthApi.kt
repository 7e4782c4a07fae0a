/*
 * Account and authentication calls, each returning its reply as an unparsed String inside Result,
 * so callers branch on success or failure and do their own parsing.
 */
package ru.zendanor.next.core.network

interface AuthApi {
    suspend fun probeNetwork(): Result<String>
    suspend fun socialProviders(): Result<String>
    suspend fun authZendanor(login: String, password: String): Result<String>
    suspend fun authTv(login: String, password: String): Result<String>
    suspend fun packetStatus(tvHash: String): Result<String>
    suspend fun userInfo(hash: String): Result<String>
}
