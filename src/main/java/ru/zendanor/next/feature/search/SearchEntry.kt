/*
 * Puts section headers and content results in one list, so a single grid can address both kinds by
 * position.
 */
package ru.zendanor.next.feature.search

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

/**
 * One item of the search results grid – a section header or a result.
 */
sealed interface SearchEntry {
    data class Header(val section: Section, val count: Int) : SearchEntry
    data class Item(val content: ContentItem) : SearchEntry
}
