@file:JvmName("HttpClientKt")

package ru.zendanor.next.core.network

import java.net.URI
import java.security.cert.CertificateException
import javax.net.ssl.SSLException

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
    if (FALLBACK_HOSTS.any { host == it || host.endsWith(".$it") }) {
        return "http://${removePrefix("https://")}"
    }
    return null
}

internal fun Throwable.isTlsFailure(): Boolean = generateSequence(this) { it.cause }.any {
    it is SSLException || it is CertificateException
}
