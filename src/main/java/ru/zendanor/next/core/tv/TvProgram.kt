/*
 * Holds a program's name, time text and an integer percent with no range check.
 */
package ru.zendanor.next.core.tv

data class TvProgram(
    val name: String,
    val time: String,
    val percent: Int
)
