/*
 * Lists one folder of a DLNA media server: a ContentDirectory Browse (BrowseDirectChildren) SOAP
 * request to the server's control URL, whose DIDL-Lite result is read into entries, folders and
 * items in the server's order. Items without a res address have no stream URL.
 */
package ru.zendanor.next.core.dlna

import java.io.StringReader
import javax.inject.Inject
import javax.inject.Singleton
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.w3c.dom.Element
import org.xml.sax.InputSource

@Singleton
class DlnaBrowser @Inject constructor(
    private val client: OkHttpClient,
) {
    /** The children of objectId ("0" is the server's root); network and parse errors throw. */
    suspend fun browse(server: DlnaServer, objectId: String): List<DlnaEntry> = withContext(Dispatchers.IO) {
        val body = """<?xml version="1.0" encoding="utf-8"?>
<s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/" s:encodingStyle="http://schemas.xmlsoap.org/soap/encoding/">
<s:Body><u:Browse xmlns:u="$SERVICE"><ObjectID>${escape(objectId)}</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>
<Filter>*</Filter><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria></SortCriteria></u:Browse></s:Body>
</s:Envelope>"""
        val request = Request.Builder()
            .url(server.controlUrl)
            .header("SOAPACTION", "\"$SERVICE#Browse\"")
            .post(body.toRequestBody("text/xml; charset=\"utf-8\"".toMediaType()))
            .build()
        val xml = client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Browse failed: HTTP ${response.code}" }
            response.body?.string().orEmpty()
        }
        // The DIDL-Lite document travels escaped as the text of the Result element.
        val didl = parse(xml).getElementsByTagName("Result").item(0)?.textContent.orEmpty()
        if (didl.isBlank()) return@withContext emptyList()
        val entries = parse(didl).documentElement.childNodes
        (0 until entries.length).mapNotNull { i ->
            val element = entries.item(i) as? Element ?: return@mapNotNull null
            val container = element.localName == "container"
            if (!container && element.localName != "item") return@mapNotNull null
            val res = element.getElementsByTagNameNS("*", "res").item(0) as? Element
            DlnaEntry(
                id = element.getAttribute("id"),
                name = element.getElementsByTagNameNS("*", "title").item(0)?.textContent?.trim().orEmpty(),
                container = container,
                streamUrl = res?.textContent?.trim()?.ifBlank { null },
                imageUrl = element.getElementsByTagNameNS("*", "albumArtURI").item(0)?.textContent?.trim()?.ifBlank { null },
                durationMs = res?.getAttribute("duration")?.let(::durationMs) ?: 0,
            )
        }
    }

    private fun parse(xml: String) = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        .newDocumentBuilder().parse(InputSource(StringReader(xml)))

    /** "H:MM:SS.mmm" (fraction optional) in milliseconds; 0 when it can't be read. */
    private fun durationMs(text: String): Long {
        val parts = text.split(':')
        if (parts.size != 3) return 0
        val seconds = parts[0].toLongOrNull()?.times(3600)?.plus((parts[1].toLongOrNull() ?: return 0) * 60)
            ?: return 0
        return seconds * 1000 + ((parts[2].toDoubleOrNull() ?: return 0) * 1000).toLong()
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        const val SERVICE = "urn:schemas-upnp-org:service:ContentDirectory:1"
    }
}
