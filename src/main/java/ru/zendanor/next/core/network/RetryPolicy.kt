/*
 * Maps an attempt index to the number of milliseconds to wait before that attempt.
 */
package ru.zendanor.next.core.network

/** Backoff: immediate, +2s, +5s, then +10s. */
object RetryPolicy {
    fun delayMs(attempt: Int): Long = when (attempt) {
        0 -> 0L
        1 -> 2_000L
        2 -> 5_000L
        else -> 10_000L
    }
}
