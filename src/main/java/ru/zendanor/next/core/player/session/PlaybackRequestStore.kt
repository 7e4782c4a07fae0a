/*
 * Hands one pending playback request from whoever sets it to the next caller that consumes it.
 */
package ru.zendanor.next.core.player.session

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaybackRequestStore @Inject constructor() {
    private var value: PlaybackRequest? = null

    fun set(request: PlaybackRequest) {
        value = request
    }

    /**
     * Clears the value after reading it, so a second call returns null.
     */
    fun consume(): PlaybackRequest? = value.also { value = null }
}
