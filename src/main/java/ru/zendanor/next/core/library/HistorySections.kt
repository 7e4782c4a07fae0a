/*
 * Two lists of history items: continue-watching entries and all other history.
 */
package ru.zendanor.next.core.library

data class HistorySections(
    val continueWatching: List<HistoryItem>,
    val history: List<HistoryItem>,
)

/*
 * Splits history so that no episode appears in both lists.
 */
fun splitHistory(
    history: List<HistoryItem>,
    continueWatching: List<HistoryItem>,
): HistorySections {
    // Entries are matched by episodeKey; history keeps its order, and continueWatching passes
    // through unchanged.
    val continueKeys = continueWatching.map { it.episodeKey }.toSet()
    val remainingHistory = history.filterNot { it.episodeKey in continueKeys }
    return HistorySections(continueWatching = continueWatching, history = remainingHistory)
}
