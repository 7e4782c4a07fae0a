package ru.zendanor.next.core.network

import java.net.URLEncoder
import kotlin.coroutines.cancellation.CancellationException
import ru.zendanor.next.core.model.AppError

/**
 * Сетевой слой авторизации.
 * Возвращает сырой ответ сервера строкой — разбор выполняет вызывающая сторона.
 *
 * Базовые адреса вынесены в параметры.
 */
class ZendanorAuthApi(
    private val http: HttpClient,
    private val authBaseUrl: String = "https://auth.example/api/",
    private val publicBaseUrl: String = "https://portal.example/public/",
) : AuthApi {

    private val authBase = authBaseUrl.withTrailingSlash()
    private val publicBase = publicBaseUrl.withTrailingSlash()

    /** auth_zendanor?login=..&password=.. */
    override suspend fun authZendanor(login: String, password: String): Result<String> =
        raw("${authBase}auth_zendanor?login=${login.enc()}&password=${password.enc()}")

    /** auth?login=..&password=.. */
    override suspend fun authTv(login: String, password: String): Result<String> =
        raw("${authBase}auth?login=${login.enc()}&password=${password.enc()}")

    /** auth?login=&password= — проба сети. */
    override suspend fun probeNetwork(): Result<String> =
        raw("${authBase}auth?login=&password=")

    /** oauth на публичном адресе. */
    override suspend fun socialProviders(): Result<String> =
        raw("${publicBase}oauth")

    override suspend fun userInfo(hash: String): Result<String> =
        raw("${publicBase}user-info?hash=${hash.enc()}")

    /** tv/get_packet?hash=.. — одна попытка опроса статуса пакета. */
    override suspend fun packetStatus(tvHash: String): Result<String> =
        raw("${authBase}tv/get_packet?hash=${tvHash.enc()}")

    /** [AppError] передаётся как есть, отмена вызывающего тоже, прочие сбои сводятся к [AppError.Network]. */
    private suspend fun raw(url: String): Result<String> = try {
        Result.success(http.get(url))
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(AppError.Network)
    }

    private fun String.enc(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

    private fun String.withTrailingSlash(): String =
        if (this.endsWith("/")) this else "$this/"
}
