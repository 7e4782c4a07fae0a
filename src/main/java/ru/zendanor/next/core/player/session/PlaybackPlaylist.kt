/*
 * Groups playable items under a shared source, title and artwork, with a selected index into the
 * items.
 */
package ru.zendanor.next.core.player.session

import ru.zendanor.next.core.model.Section

data class PlaybackPlaylist(
    val source: PlaybackSource,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null,
    val items: List<PlayableItem>,
    val selectedIndex: Int = 0,
    val contentId: String = "",
    val section: Section = Section.SERIES,
) {
    /**
     * Null when the list is empty or the index is out of range, for example selectedIndex 3 with
     * three items.
     */
    val current: PlayableItem? get() = items.getOrNull(selectedIndex)
}
