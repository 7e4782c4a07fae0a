/*
 * Summary of one content entry, tagged with the Section it belongs to.
 */
package ru.zendanor.next.core.model

data class ContentItem(
    val id: String,
    val section: Section,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null
)
