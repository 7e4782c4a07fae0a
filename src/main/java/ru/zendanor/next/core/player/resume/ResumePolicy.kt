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
        if (isCompleted(savedPositionMs, durationMs)) return 0L
        return savedPositionMs
    }

    /**
     * An unknown duration of 0 or less never counts as completed. An item no longer than
     * NEAR_END_MS, such as a trailer, takes the 95% cut-off that the progress store uses.
     */
    fun isCompleted(positionMs: Long, durationMs: Long): Boolean =
        durationMs > 0 && positionMs >= if (durationMs > NEAR_END_MS) durationMs - NEAR_END_MS else (durationMs * 0.95).toLong()
}
