/*
 * The player either plays plainly or shows an overlay on top.
 */
package ru.zendanor.next.feature.player

enum class PlayerPhase { PLAYING, OVERLAY }
