/*
 * Remote keys that the player screen feeds into PlayerKeyReducer.
 */
package ru.zendanor.next.feature.player

enum class PlayerKey { UP, DOWN, LEFT, RIGHT, OK, BACK }
