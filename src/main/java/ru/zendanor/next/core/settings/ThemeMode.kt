/*
 * Theme choices with display labels; the constant name is what gets stored.
 */
package ru.zendanor.next.core.settings

enum class ThemeMode(val label: String) {
    DARK("Тёмная"),
    LIGHT("Светлая"),
    SYSTEM("Системная"),
}
