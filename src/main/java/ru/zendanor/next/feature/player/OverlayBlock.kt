/*
 * The three overlay regions, which the key reducer steps between with UP and DOWN.
 */
package ru.zendanor.next.feature.player

enum class OverlayBlock { DESCRIPTION, SOURCES, CONTROLS }
