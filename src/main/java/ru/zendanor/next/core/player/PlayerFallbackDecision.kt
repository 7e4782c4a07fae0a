/*
 * Reports the fallback policy's choice after a failure, along with the counters behind that
 * choice.
 */
package ru.zendanor.next.core.player

/** Результат [PlayerFallbackPolicy.onFailure]. */
data class PlayerFallbackDecision(
    /** Следующий вариант для воспроизведения; null, когда рекавери исчерпано. */
    val next: PlaybackVariant?,
    /** Нормализованный код ошибки. */
    val errorCode: String,
    /** Сколько раз текущий вариант пробовали для этого кода, включая эту попытку. */
    val attemptsForVariant: Int,
    /** Сколько переключений сделано с последнего сброса. */
    val switches: Int,
) {
    /**
     * True both when no variant is left and when the switch limit has been reached.
     */
    val exhausted: Boolean get() = next == null
}
