/*
 * The items a search found, in display order.
 */
package ru.zendanor.next.core.search

import ru.zendanor.next.core.model.ContentItem

data class SearchResult(val items: List<ContentItem>)
