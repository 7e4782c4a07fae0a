/*
 * Keeps the latest playback session as singleton state. Only set writes it, and nothing here
 * clears it.
 */
package ru.zendanor.next.core.player.session

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaybackSessionStore @Inject constructor() {
    var session: PlaybackSession? = null
        private set

    fun set(value: PlaybackSession) {
        session = value
    }
}
