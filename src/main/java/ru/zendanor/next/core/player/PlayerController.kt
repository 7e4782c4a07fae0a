/*
 * The common contract for playback engines: callers send commands through the methods and observe
 * the results through state, and track lists stay empty unless an engine overrides them.
 */
package ru.zendanor.next.core.player

import kotlinx.coroutines.flow.StateFlow

interface PlayerController {
    val state: StateFlow<PlaybackState>
    fun play()
    fun pause()
    fun seekTo(positionMs: Long)
    fun release()

    /** Доступные аудиодорожки. По умолчанию пусто. */
    fun audioTracks(): List<TrackChoice> = emptyList()

    /** Доступные субтитровые дорожки. По умолчанию пусто. */
    fun subtitleTracks(): List<TrackChoice> = emptyList()
}
