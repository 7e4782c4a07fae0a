/*
 * Pairs a display label with a callback that selects that track.
 */
package ru.zendanor.next.core.player

data class TrackChoice(
    val label: String,
    val select: () -> Unit
)
