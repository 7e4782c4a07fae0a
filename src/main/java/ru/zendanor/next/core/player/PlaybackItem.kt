/*
 * Describes one player launch: a section's episodes plus the index to start from.
 */
package ru.zendanor.next.core.player

import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Section

data class PlaybackItem(
    val title: String,
    val section: Section,
    val episodes: List<Episode>,
    val selectedIndex: Int,
    val contentId: String = "",
    val imageUrl: String? = null,
) {
    /**
     * An out-of-range index gives null instead of an exception.
     */
    fun episodeAt(index: Int): Episode? = episodes.getOrNull(index)
}
