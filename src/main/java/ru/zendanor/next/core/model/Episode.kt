/*
 * Immutable value for one playable episode; the image URL may be absent.
 */
package ru.zendanor.next.core.model

data class Episode(
    val id: String,
    val title: String,
    val streamUrl: String,
    val imageUrl: String? = null
)
