/*
 * Decides where resumed playback starts and when an item counts as watched.
 */
package ru.zendanor.next.core.player.resume

object ResumePolicy {
    const val MIN_RESUME_MS = 5_000L
    const val NEAR_END_MS = 5 * 60_000L

    fun startPosition(savedPositionMs: Long, durationMs: Long): Long {
        if (savedPositionMs <= MIN_RESUME_MS) return 0L
        // Example: a 40-minute position in a 42-minute item restarts at 0, while an unknown
        // duration of 0 keeps any position above 5 seconds.
        if (durationMs > 0 && durationMs - savedPositionMs <= NEAR_END_MS) return 0L
        return savedPositionMs
    }

    /**
     * An unknown duration of 0 or less never counts as completed.
     */
    fun isCompleted(positionMs: Long, durationMs: Long): Boolean =
        durationMs > 0 && positionMs >= durationMs - NEAR_END_MS
}
