package ru.zendanor.next.core.player

/** Выбор плеера и HW-режима. */
data class PlaybackChoice(
    val engine: PlayerEngine,
    val hardware: Boolean,
)
