/*
 * Lists where a playback request came from. Content and Tv requests carry one of these values.
 */
package ru.zendanor.next.core.player.session

enum class PlaybackSource {
    CATALOG,
    FAVORITES,
    TV_ALL,
    TV_FAVORITES,
    HISTORY,
    SEARCH,
    LOCAL,
}
