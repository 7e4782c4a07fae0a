/*
 * Holds a label, an emoji and a target route for one navigation entry.
 */
package ru.zendanor.next.app.navigation

internal data class NavItem(val label: String, val emoji: String, val route: String)
