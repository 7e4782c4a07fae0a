/*
 * Deblocking modes with a label and a value; ON is all, OFF is none.
 */
package ru.zendanor.next.core.settings

enum class Deblocking(val label: String, val value: String) {
    AUTO("Авто", "auto"),
    ON("Включено", "all"),
    OFF("Выключено", "none"),
}
