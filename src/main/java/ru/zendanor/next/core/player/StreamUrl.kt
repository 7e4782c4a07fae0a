package ru.zendanor.next.core.player

import java.net.URI

// HTTPS links on zendanor.ru / kraslan.ru hosts are rewritten to plain http; other URLs pass through.
fun normalizeStreamUrl(url: String): String {
    if (!url.startsWith("https://")) return url
    val host = runCatching { URI(url).host }.getOrNull()
    val mirror = host == "zendanor.ru" ||
        host?.endsWith(".zendanor.ru") == true ||
        host == "kraslan.ru" ||
        host?.endsWith(".kraslan.ru") == true
    return when {
        mirror -> "http://" + url.removePrefix("https://")
        else -> url
    }
}
