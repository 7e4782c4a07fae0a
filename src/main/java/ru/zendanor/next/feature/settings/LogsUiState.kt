/*
 * Holds the log-sending screen state; lastSentAt defaults to 0.
 */
package ru.zendanor.next.feature.settings

data class LogsUiState(
    val isSending: Boolean = false,
    val message: String? = null,
    val lastSentAt: Long = 0L,
)
