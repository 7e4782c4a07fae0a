/*
 * Start screen options; label is display text, the constant name gets stored.
 */
package ru.zendanor.next.core.settings

enum class StartScreen(val label: String) {
    HOME("Главная"),
    TV("Телевидение"),
}
