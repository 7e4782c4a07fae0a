/*
 * Interprets the service's sign-in replies. Plain-text replies are trimmed and lowercased, then
 * checked against a fixed set of failure words to yield either a hash or a yes/no answer. XML
 * replies are read through the DOM into social login providers and the current user. Both XML
 * readers use getTextByTag, so a missing tag reads as an empty string, and a document that
 * parseDocument cannot return gives an empty list or null.
 */
package ru.zendanor.next.core.network.xml

import java.util.Locale
import org.w3c.dom.Element
import ru.zendanor.next.core.model.SocialProvider
import ru.zendanor.next.core.model.UserInfo

object AuthParser {
    /**
     * Compared after trim and Locale.ROOT lowercasing, so " Auth Failed " is a failure; the ""
     * entry makes a blank reply a failure too.
     */
    private val failureValues = setOf("", "error", "fail", "auth failed", "auth error", "too many attempts", "wrong hash")

    fun parseAuthHash(raw: String): String? {
        val value = raw.trim()
        // Any other reply comes back trimmed, e.g. " ab12 " gives "ab12"; a failure word gives
        // null.
        return value.takeUnless { it.lowercase(Locale.ROOT) in failureValues }
    }

    fun isNetworkAvailable(raw: String): Boolean {
        val value = raw.trim()
        return value.isNotEmpty() && value.lowercase(Locale.ROOT) !in failureValues
    }

    fun parseSocialProviders(xml: String): List<SocialProvider> {
        val doc = parseDocument(xml) ?: return emptyList()
        val nodes = doc.getElementsByTagName("unit")
        return buildList {
            for (i in 0 until nodes.length) {
                val element = nodes.item(i) as? Element ?: continue
                val name = decodeHtml(element.getTextByTag("title"))
                val url = element.getTextByTag("url")
                // A unit without a title or url is skipped, and a blank image becomes a null logo.
                if (name.isBlank() || url.isBlank()) continue
                add(SocialProvider(title = name, imageUrl = element.getTextByTag("image").ifBlank { null }, url = url))
            }
        }
    }

    fun parseUserInfo(xml: String): UserInfo? {
        val doc = parseDocument(xml) ?: return null
        val user = doc.getElementsByTagName("user").item(0) as? Element ?: return null
        val name = decodeHtml(user.getTextByTag("name"))
        // tv_hash is looked up across the whole document, not only inside user.
        val hash = doc.getElementsByTagName("tv_hash").item(0)?.textContent?.trim().orEmpty()
        // The result is null only when both are blank, so a named user with no hash still comes
        // back with an empty hash.
        return if (name.isBlank() && hash.isBlank()) null else UserInfo(name, hash)
    }

    private fun Element.getTextByTag(tag: String): String {
        return getElementsByTagName(tag).item(0)?.textContent?.trim().orEmpty()
    }
}
