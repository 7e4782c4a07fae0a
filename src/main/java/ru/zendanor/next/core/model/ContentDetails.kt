/*
 * Full description of one content entry; every field beyond id and title is optional.
 */
package ru.zendanor.next.core.model

data class ContentDetails(
    val id: String,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null,
    val year: String? = null,
    val country: String? = null,
    val genres: String? = null,
    val director: String? = null,
    val actors: String? = null
)
