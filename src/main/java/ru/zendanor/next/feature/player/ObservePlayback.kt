/*
 * Mirrors every controller playback update into the view-model state and watches the updates for
 * failures. Each emission first copies the playback fields and saves progress. It then runs a
 * stall check on unchanged position, an error check and a no-video timer, all keeping their
 * bookkeeping in view-model fields. The error check and the no-video timer share
 * noVideoFailureHandled, so only one of them triggers a fallback until a rendered frame resets it.
 * An ended stream is then either recorded as failed or passed to handleEnded.
 */
package ru.zendanor.next.feature.player

import android.os.SystemClock
import kotlinx.coroutines.flow.update
import ru.zendanor.next.core.player.PlayerController
import ru.zendanor.next.core.player.playbackErrorCode
import ru.zendanor.next.core.player.session.PlaybackKind

internal suspend fun PlayerViewModel.observePlayback(controller: PlayerController): Nothing =
    controller.state.collect { playback ->
        _state.update {
            it.copy(
                isPlaying = playback.isPlaying,
                positionMs = playback.positionMs,
                durationMs = playback.durationMs,
                videoRendered = playback.videoRendered,
                videoTrackDetected = playback.videoTrackDetected
            )
        }

        // Saves only when the position moved at least 5000 ms from lastSavedPosition in either
        // direction, so 12000 to 17000 saves but 12000 to 16000 does not, and position 0 never
        // saves.
        if (playback.positionMs > 0 && kotlin.math.abs(playback.positionMs - lastSavedPosition) >= 5000) {
            saveProgress(playback.positionMs, playback.durationMs)
        }

        // Позиция не меняется 15 секунд при активном воспроизведении без буферизации — поток завис.
        val now = SystemClock.elapsedRealtime()
        // Paused or buffering time is not a stall, so these updates keep restarting the timer.
        if (!playback.isPlaying || playback.isBuffering) {
            lastObservedAt = now
        } else if (playback.positionMs != lastObservedPosition) {
            lastObservedPosition = playback.positionMs
            lastObservedAt = now
            stallHandled = false
        } else if (!stallHandled && now - lastObservedAt >= 15_000) {
            stallHandled = true
            appLog.w("Player", "stalled: position=${playback.positionMs} for 15s, engine=${_state.value.engine}")
            tryFallback("STALLED", playback)
        }

        if (playback.error != null) {
            appLog.e("Player", "playback error: ${playback.error}")
            _state.update { it.copy(error = playback.error) }
            // The error is stored on every update, but the fallback runs only if neither this path
            // nor the no-video timer has already claimed the shared flag.
            if (!noVideoFailureHandled) {
                noVideoFailureHandled = true
                tryFallback(playbackErrorCode(playback.error), playback)
            }
        }
        // Видео не отрисовано и видеотрек не найден 5 секунд — пробуем запасной вариант.
        if (playback.isPlaying && !playback.videoRendered && !videoPresenceConfirmed) {
            if (!playback.videoTrackDetected) {
                // A value of 0 means the timer has not started, so the first update without a
                // track only records the time.
                if (videoMissingSince == 0L) {
                    videoMissingSince = SystemClock.elapsedRealtime()
                } else if (!noVideoFailureHandled && SystemClock.elapsedRealtime() - videoMissingSince >= 5_000) {
                    noVideoFailureHandled = true
                    val isVod = _state.value.current?.kind == PlaybackKind.VOD
                    // A VOD stream with no positive duration is reported as ZERO_DURATION, and
                    // anything else as NO_VIDEO.
                    val errorCode = when {
                        isVod && playback.durationMs <= 0 -> "ZERO_DURATION"
                        else -> "NO_VIDEO"
                    }
                    appLog.w("Player", "no video track for 5s: $errorCode, engine=${_state.value.engine}, pos=${playback.positionMs}")
                    tryFallback(errorCode, playback)
                }
            } else if (!videoSignalWarningLogged) {
                videoSignalWarningLogged = true
                appLog.i("Player", "video track present, waiting for frame probe: pos=${playback.positionMs}, engine=${_state.value.engine}")
            }
        } else if (playback.videoRendered) {
            videoMissingSince = 0L
            noVideoFailureHandled = false
        }
        // An end with an error saves the current item and marks playback stopped, instead of
        // taking the normal end-of-playback path.
        if (playback.ended) {
            if (playback.error != null) {
                saveCurrent()
                _state.update { it.copy(isPlaying = false, error = playback.error) }
            } else {
                handleEnded(playback)
            }
        }
    }
