/*
 * Holds the import screen's loading flag and an optional message to show.
 */
package ru.zendanor.next.feature.library

data class ImportUiState(
    val isLoading: Boolean = false,
    val message: String? = null
)
