package ru.zendanor.next.feature.home

import ru.zendanor.next.core.model.ContentItem

/** Главная: только «Популярное» из каталога. */
data class HomeUiState(
    val popular: List<ContentItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
