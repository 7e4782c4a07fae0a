/*
 * Value for one social login option: a title, an optional image and a target URL.
 */
package ru.zendanor.next.core.model

data class SocialProvider(
    val title: String,
    val imageUrl: String?,
    val url: String
)
