/*
 * Holds the log-sending screen state; lastUploadAt defaults to 0.
 */
package ru.zendanor.next.feature.settings

data class LogsUiState(
    val isSending: Boolean = false,
    val message: String? = null,
    val lastUploadAt: Long = 0L,
)
