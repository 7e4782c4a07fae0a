/*
 * One watched episode with its playback position, plus a derived progress fraction, resumability
 * and a display label.
 */
package ru.zendanor.next.core.library

import ru.zendanor.next.core.model.Section

data class HistoryItem(
    val episodeKey: String,
    val contentId: String,
    val section: Section,
    val contentTitle: String,
    val episodeId: String,
    val episodeTitle: String,
    val streamUrl: String,
    val imageUrl: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val completed: Boolean,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
) {
    /**
     * Clamped to 0..1, and a zero or negative duration gives 0; for example, 30000 of 120000 ms
     * gives 0.25.
     */
    val progress: Float
        get() = if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f

    val canResume: Boolean
        get() = streamUrl.isNotBlank()

    val episodeLabel: String
        get() {
            val season = seasonNumber
            val episode = episodeNumber
            // Unless both numbers are set, the label is just the episode title.
            if (season == null || episode == null) {
                return episodeTitle
            }
            // Season 2, episode 5 titled Pilot gives "S2E5 · Pilot"; a blank title gives just
            // "S2E5".
            val seasonEpisode = "S${season}E${episode}"
            return if (episodeTitle.isBlank()) seasonEpisode else "$seasonEpisode · $episodeTitle"
        }
}
