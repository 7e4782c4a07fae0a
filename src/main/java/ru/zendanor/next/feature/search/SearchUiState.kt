/*
 * Immutable snapshot of the search screen: the query, section and genre filters, results grouped
 * by section, history and suggestions, plus loading, searched and error flags for rendering.
 */
package ru.zendanor.next.feature.search

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Genre
import ru.zendanor.next.core.model.Section

data class SearchUiState(
    val query: String = "",
    val selectedSection: Section? = null,
    val genres: List<Genre> = emptyList(),
    val selectedGenreId: String? = null,
    val groups: Map<Section, List<ContentItem>> = emptyMap(),
    val history: List<String> = emptyList(),
    val suggestions: List<String> = emptyList(),
    val isLoading: Boolean = false,
    val hasSearched: Boolean = false,
    val error: String? = null,
)
