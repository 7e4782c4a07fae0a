/*
 * Fetches a URL's body as text on the IO dispatcher and turns failures into AppError. get runs
 * execute, and when an SSLException or CertificateException appears anywhere in the cause chain of
 * an https URL whose host is in FALLBACK_HOSTS or under one, it retries the same URL once over
 * http. Logged URLs keep only scheme, host and path.
 */
package ru.zendanor.next.core.network

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.model.AppError
import java.net.URI
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

class HttpClient(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build(),
    private val appLog: AppLog? = null
) {
    /**
     * AppErrors from the first attempt, such as NotFound for a 404, pass through unchanged; any
     * other failure, including any error from the http retry, ends as AppError.Network.
     */
    suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        try {
            execute(url)
        } catch (error: AppError) {
            throw error
        } catch (error: Exception) {
            // On TLS failure, allowed hosts are retried once over plain HTTP
            if (error.isTlsFailure()) {
                val fallback = url.toHttpFallback()
                if (fallback != null) {
                    appLog?.w("Network", "TLS failed for ${safeHost(url)}, retrying over HTTP: ${error.message}")
                    try {
                        return@withContext execute(fallback)
                    } catch (fallbackError: Exception) {
                        appLog?.e("Network", "HTTP fallback failed for ${safeHost(fallback)}", fallbackError)
                        throw AppError.Network
                    }
                }
            }
            appLog?.e("Network", "GET ${safeHost(url)} failed", error)
            throw AppError.Network
        }
    }

    private fun execute(url: String): String {
        val request = Request.Builder().url(url).header("User-Agent", "mediaclient 2.0").build()
        client.newCall(request).execute().use { response ->
            when {
                // 404 is checked before isSuccessful so it maps to NotFound rather than Network; a
                // missing body yields an empty string.
                response.code == 404 -> throw AppError.NotFound
                !response.isSuccessful -> throw AppError.Network
                else -> return response.body?.string().orEmpty()
            }
        }
    }

    private fun safeHost(url: String): String =
        runCatching { val uri = Uri.parse(url); "${uri.scheme}://${uri.host}${uri.path.orEmpty()}" }.getOrDefault("url")
}

// Hosts (and their subdomains) that may be retried over plain HTTP
private val FALLBACK_HOSTS = setOf(
    "archive.example",
    "tv.network.example",
    "image.media.example",
    "mc2.media.example",
    "cdn1.media.example",
    "tech.example"
)

internal fun String.toHttpFallback(): String? {
    if (!startsWith("https://")) return null
    val host = runCatching { URI(this).host }.getOrNull() ?: return null
    // The suffix needs the dot, so sub.tech.example matches but mytech.example does not.
    if (FALLBACK_HOSTS.any { host == it || host.endsWith(".$it") }) {
        return "http://${removePrefix("https://")}"
    }
    return null
}

/**
 * Walks from this throwable through each cause until a cause is null.
 */
internal fun Throwable.isTlsFailure(): Boolean = generateSequence(this) { it.cause }.any {
    it is SSLException || it is CertificateException
}
