/*
 * Holds the alphabet screen's immutable state: the chosen section or all-sections flag, the
 * current letter, loaded items, loading and error.
 */
package ru.zendanor.next.feature.alphabet

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

data class AlphabetUiState(
    val section: Section? = null,
    val allSections: Boolean = false,
    val letter: String = "А",
    val items: List<ContentItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
