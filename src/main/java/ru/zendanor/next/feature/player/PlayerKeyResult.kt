/*
 * A null action means the key only changed state, or was ignored.
 */
package ru.zendanor.next.feature.player

data class PlayerKeyResult(val state: PlayerKeyState, val action: PlayerAction? = null)
