package ru.zendanor.next.core.history

/**
 * Запись истории просмотра.
 */
data class HistoryRecord(
    val contentId: String = "",
    val section: String = "",
    val episodeId: String = "",
    val contentTitle: String = "",
    val episodeTitle: String = "",
    val imageUrl: String = "",
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val completed: Int = 0,
    val updatedAt: Long = 0,
    val deviceId: String = "",
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
)
