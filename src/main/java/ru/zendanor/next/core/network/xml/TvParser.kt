/*
 * Turns TV service XML into a channel list, the current program, the list of days and archive
 * recordings. Every field read goes through value, so data written as attributes and data written
 * as nested elements parse the same way. Entries missing their key field are skipped rather than
 * failing the whole list. Numbers that do not parse fall back to 0.
 */
package ru.zendanor.next.core.network.xml

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.w3c.dom.Element
import ru.zendanor.next.core.player.normalizeStreamUrl
import ru.zendanor.next.core.tv.TvArchiveItem
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvDay
import ru.zendanor.next.core.tv.TvProgram

object TvParser {
    fun parseChannels(xml: String): List<TvChannel> {
        val doc = parseDocument(xml) ?: return emptyList()
        val nodes = doc.getElementsByTagName("channel")
        return buildList {
            for (i in 0 until nodes.length) {
                val element = nodes.item(i) as? Element ?: continue
                val id = element.value("id")
                val name = element.value("name")
                // A channel needs both id and name. It is a favorite only when star is exactly
                // "1", and a blank image gives a null logo.
                if (id.isBlank() || name.isBlank()) continue

                add(
                    TvChannel(
                        id = id,
                        name = name,
                        streamUrl = normalizeStreamUrl(element.value("uri")),
                        imageUrl = element.value("image").ifBlank { null },
                        state = element.value("state"),
                        isFavorite = element.value("star") == "1",
                    )
                )
            }
        }
    }

    fun parseProgram(xml: String): TvProgram? {
        val doc = parseDocument(xml) ?: return null
        // The first item element wins; the first program element is used only when there is no
        // item.
        val node: Element = doc.getElementsByTagName("item").item(0) as? Element
            ?: doc.getElementsByTagName("program").item(0) as? Element
            ?: return null
        val name = node.value("name")
        if (name.isBlank()) return null
        // A missing or non-numeric percent becomes 0.
        val percent = node.value("percent").toIntOrNull() ?: 0
        return TvProgram(
            name = name,
            time = node.value("time"),
            percent = percent,
        )
    }

    fun parseDays(xml: String): List<TvDay> {
        val doc = parseDocument(xml) ?: return emptyList()
        val nodes = doc.getElementsByTagName("item")
        return buildList {
            for (i in 0 until nodes.length) {
                val element = nodes.item(i) as? Element ?: continue
                val date = element.value("date")
                // A day without a date is skipped, while an empty id is kept.
                if (date.isBlank()) continue
                add(TvDay(id = element.value("id"), date = date))
            }
        }
    }

    fun parseArchive(xml: String): List<TvArchiveItem> {
        val doc = parseDocument(xml) ?: return emptyList()
        val nodes = doc.getElementsByTagName("item")
        return buildList {
            for (i in 0 until nodes.length) {
                val element = nodes.item(i) as? Element ?: continue
                val archiveUrl = element.value("tv_record")
                // Only entries that carry a tv_record URL are kept as archive items.
                if (archiveUrl.isBlank()) continue
                // start is treated as epoch seconds; an unparseable value becomes 0, which also
                // turns off the fallback label below.
                val startAt = element.value("start").toLongOrNull() ?: 0L
                add(
                    TvArchiveItem(
                        id = element.value("id"),
                        name = element.value("name"),
                        startSeconds = startAt,
                        streamUrl = normalizeStreamUrl(archiveUrl),
                        time = element.value("time").ifBlank {
                            // When time is blank, the label is built from start in the device's
                            // default time zone. For example, start 3600 gives Date(3600000),
                            // which reads "01:00" in UTC.
                            if (startAt > 0) {
                                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(startAt * 1000))
                            } else {
                                ""
                            }
                        },
                    )
                )
            }
        }
    }

    // Reads the attribute if present, otherwise the text of the first child element with that name.
    private fun Element.value(name: String): String {
        // A whitespace-only attribute falls through to the element lookup. getElementsByTagName
        // matches descendants at any depth, not only direct children.
        return getAttribute(name).takeIf { it.isNotBlank() }?.trim()
            ?: getElementsByTagName(name).item(0)?.textContent?.trim().orEmpty()
    }
}
