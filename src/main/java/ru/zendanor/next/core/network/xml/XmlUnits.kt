/*
 * Shared readers for the service's XML. Catalog answers are a list of <unit id="..."> elements
 * whose child elements carry the values, for example
 * <units><unit id="m01"><title>...</title><thumb>...</thumb></unit></units>; a description answer
 * is the same list with one unit that also carries year, country, genres, director and actors.
 */
package ru.zendanor.next.core.network.xml

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

/** One <unit>: its id attribute and the text of each child element by tag name. */
data class XmlUnit(val id: String, val values: Map<String, String>)

/** The units in document order; unreadable XML throws. */
fun parseUnits(xml: String): List<XmlUnit> {
    val nodes = readDocument(xml).getElementsByTagName("unit")
    return (0 until nodes.length).mapNotNull { i ->
        val unit = nodes.item(i) as? Element ?: return@mapNotNull null
        val values = buildMap {
            val children = unit.childNodes
            for (j in 0 until children.length) {
                val child = children.item(j) as? Element ?: continue
                put(child.tagName, child.textContent.trim())
            }
        }
        XmlUnit(id = unit.getAttribute("id").trim(), values = values)
    }
}

/** The parsed document, or null when the XML cannot be read. */
fun parseDocument(xml: String): Document? = runCatching { readDocument(xml) }.getOrNull()

/** The values of the description's unit (year, country, genres, director, actors among them). */
fun parseDescriptionFields(xml: String): Map<String, String> = parseUnits(xml).firstOrNull()?.values.orEmpty()

private val ENTITY = Regex("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);")

private val NAMED_ENTITIES = mapOf(
    "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00A0",
    "laquo" to "«", "raquo" to "»", "mdash" to "—", "ndash" to "–", "hellip" to "…",
)

/** HTML entities (named and numeric) decoded; unknown ones stay as they are. */
fun decodeHtml(text: String): String = ENTITY.replace(text) { match ->
    val name = match.groupValues[1]
    when {
        name.startsWith("#x", ignoreCase = true) -> name.drop(2).toIntOrNull(16)?.let { String(Character.toChars(it)) }
        name.startsWith("#") -> name.drop(1).toIntOrNull()?.let { String(Character.toChars(it)) }
        else -> NAMED_ENTITIES[name]
    } ?: match.value
}

private fun readDocument(xml: String): Document =
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
