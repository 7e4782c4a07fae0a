/*
 * A singleton that holds the latest launch; item is null until set is called, and only set can
 * change it.
 */
package ru.zendanor.next.core.player

import javax.inject.Inject
import javax.inject.Singleton

/** Хранит текущий запуск плеера. */
@Singleton
class PlaybackStore @Inject constructor() {
    var item: PlaybackItem? = null
        private set

    fun set(value: PlaybackItem) {
        item = value
    }
}
