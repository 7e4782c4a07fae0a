/*
 * Lists the kinds of login, each with a user-facing label.
 */
package ru.zendanor.next.core.model

enum class AuthType(val displayName: String) {
    UNKNOWN("Не авторизован"),
    ZENDANOR("Zendanor"),
    KRASLAN("Kraslan"),
    SOCIAL("Соцсеть"),
    GUEST("Гость")
}
