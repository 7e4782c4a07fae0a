/*
 * Two lists of history items: continue-watching entries and all other history.
 */
package ru.zendanor.next.core.library

data class HistorySections(
    val continueWatching: List<HistoryItem>,
    val history: List<HistoryItem>,
)
