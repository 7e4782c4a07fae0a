/*
 * One catalog genre: the id the genre endpoints take and its display title.
 */
package ru.zendanor.next.core.model

data class Genre(val id: String, val title: String)
