/*
 * Separates on-demand items from live streams in a playback session.
 */
package ru.zendanor.next.core.player.session

enum class PlaybackKind {
    VOD,
    LIVE,
}
