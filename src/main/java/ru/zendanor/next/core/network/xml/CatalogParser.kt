/*
 * Turns catalog XML into content items, genres and seasons. The three methods share one shape.
 * parseUnits yields units carrying an id and a map of values, the HTML-decoded title decides
 * whether a unit is kept, and kept units map to one model type each. mapNotNull keeps them in the
 * order parseUnits returns.
 */
package ru.zendanor.next.core.network.xml

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Genre
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section

object CatalogParser {
    fun parse(xml: String, section: Section): List<ContentItem> {
        return parseUnits(xml).mapNotNull { unit ->
            val title = decodeHtml(unit.values["title"].orEmpty())
            // A title that is blank after decoding drops the unit, and the caller's section is
            // stamped on every item.
            if (title.isBlank()) return@mapNotNull null
            ContentItem(
                id = unit.id,
                section = section,
                title = title,
                description = decodeHtml(unit.values["description"].orEmpty()),
                imageUrl = unit.values["thumb"]?.takeIf { it.isNotBlank() },
            )
        }
    }

    fun parseGenres(xml: String): List<Genre> {
        return parseUnits(xml).mapNotNull { unit ->
            val title = decodeHtml(unit.values["title"].orEmpty())
            if (title.isBlank()) return@mapNotNull null
            Genre(id = unit.id, title = title)
        }
    }

    fun parseSeasons(xml: String): List<Season> {
        return parseUnits(xml).mapNotNull { unit ->
            val title = decodeHtml(unit.values["title"].orEmpty())
            if (title.isBlank()) return@mapNotNull null
            Season(id = unit.id, title = title)
        }
    }
}
