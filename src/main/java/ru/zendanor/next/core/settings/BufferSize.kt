/*
 * Buffer choices from 1000 to 3000 milliseconds; AppSettings defaults to MEDIUM (1500).
 */
package ru.zendanor.next.core.settings

enum class BufferSize(val label: String, val milliseconds: Int) {
    SMALL("Малый", 1000),
    MEDIUM("Средний", 1500),
    LARGE("Большой", 3000),
}
