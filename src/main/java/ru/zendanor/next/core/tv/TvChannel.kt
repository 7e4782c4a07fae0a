/*
 * Describes one channel with stream URL, optional image URL, state text and favorite flag.
 */
package ru.zendanor.next.core.tv

data class TvChannel(
    val id: String,
    val name: String,
    val streamUrl: String,
    val imageUrl: String?,
    val state: String,
    val isFavorite: Boolean
)
