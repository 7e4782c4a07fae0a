/*
 * Builds playback and detail data. Episodes come from units that carry a file, and that file is
 * passed through normalizeStreamUrl. Details merge the caller's id, title, description and image
 * with extra metadata that parseDescriptionFields extracts from the XML.
 */
package ru.zendanor.next.core.network.xml

import ru.zendanor.next.core.model.ContentDetails
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.player.normalizeStreamUrl

object DetailParser {
    fun parseEpisodes(xml: String): List<Episode> {
        return parseUnits(xml).mapNotNull { unit ->
            val file = unit.values["file"]?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            Episode(
                id = unit.id,
                title = decodeHtml(unit.values["title"].orEmpty()),
                streamUrl = normalizeStreamUrl(file),
                imageUrl = unit.values["image"]?.takeIf { it.isNotBlank() },
            )
        }
    }

    fun parseDescription(
        id: String,
        title: String,
        description: String,
        imageUrl: String?,
        xml: String,
    ): ContentDetails {
        // Each optional field below becomes null when it is missing or blank, so callers only need
        // to test for null.
        val fields = parseDescriptionFields(xml)
        return ContentDetails(
            id = id,
            title = title,
            description = description,
            imageUrl = imageUrl,
            year = fields["year"]?.takeIf { it.isNotBlank() },
            country = fields["country"]?.takeIf { it.isNotBlank() },
            genres = fields["genres"]?.takeIf { it.isNotBlank() },
            director = fields["director"]?.takeIf { it.isNotBlank() },
            actors = fields["actors"]?.takeIf { it.isNotBlank() },
        )
    }
}
