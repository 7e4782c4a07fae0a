/*
 * Splits history so that no episode appears in both lists.
 */
@file:JvmName("HistorySectionsKt")

package ru.zendanor.next.core.library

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
