/*
 * Pairs an identifier with a date kept as text; neither is parsed here.
 */
package ru.zendanor.next.core.tv

data class TvDay(
    val id: String,
    val date: String
)
