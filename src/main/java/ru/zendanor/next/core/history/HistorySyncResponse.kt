/*
 * Holds the server's sync reply: an ok flag and the returned records.
 */
package ru.zendanor.next.core.history

data class HistorySyncResponse(
    val ok: Boolean = false,
    val records: List<HistoryRecord> = emptyList(),
)
