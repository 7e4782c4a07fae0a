/*
 * One season of a series: the id its episode list is fetched by and its display title.
 */
package ru.zendanor.next.core.model

data class Season(val id: String, val title: String)
