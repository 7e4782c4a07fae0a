/*
 * Picks the next engine and decoding mode after a playback failure. Each onFailure call records an
 * attempt for the failing variant under the current error code. It then scans the rest of the
 * chain in circular order for a variant tried fewer than maxAttemptsPerVariant times. Attempt
 * counts, the code and switches persist across calls until reset.
 */
package ru.zendanor.next.core.player

class PlayerFallbackPolicy(
    /** Цепочка попыток, по порядку от первичного варианта до крайнего средства. */
    private val variants: List<PlaybackVariant> = listOf(
        PlaybackVariant(PlayerEngine.EXO, hardware = true),
        PlaybackVariant(PlayerEngine.EXO, hardware = false),
        PlaybackVariant(PlayerEngine.VLC, hardware = true),
        PlaybackVariant(PlayerEngine.VLC, hardware = false),
    ),
    /** Предел попыток одного варианта при одной и той же ошибке. */
    private val maxAttemptsPerVariant: Int = 2,
    /** Лимит переключений до сброса. */
    private val maxSwitches: Int = 8,
) {
    private var errorCode: String? = null
    private val attempts = LinkedHashMap<PlaybackVariant, Int>()
    private var switches: Int = 0

    /** Сброс всех счётчиков. */
    fun reset() {
        errorCode = null
        attempts.clear()
        switches = 0
    }

    /** Фиксируем попытку `current`, сбойнувшую с `code`, и возвращаем следующее действие. */
    fun onFailure(current: PlaybackVariant, code: String): PlayerFallbackDecision {
        val normalized = code.ifBlank { ERROR_UNKNOWN }
        // A new error code clears the per-variant counts but not switches, so variants exhausted
        // for one error become eligible again.
        if (normalized != this.errorCode) {
            this.errorCode = normalized
            attempts.clear()
        }

        val count = (attempts[current] ?: 0) + 1
        attempts[current] = count

        // Варианты после текущего, затем с начала цепочки до него.
        val cycle = variants.indexOf(current).let { index ->
            if (index >= 0) variants.drop(index + 1) + variants.take(index) else variants
        }
        // The current variant is never picked directly; after VLC/SW fails, EXO/HW comes next if
        // it has fewer than 2 attempts.
        val next = cycle.firstOrNull { (attempts[it] ?: 0) < maxAttemptsPerVariant }
        // switches counts only handoffs and is checked before it grows, so with the default of 8
        // the ninth handoff comes back exhausted.
        return if (next == null || switches >= maxSwitches) {
            PlayerFallbackDecision(next = null, errorCode = normalized, attemptsForVariant = count, switches = switches)
        } else {
            switches++
            PlayerFallbackDecision(next = next, errorCode = normalized, attemptsForVariant = count, switches = switches)
        }
    }

    companion object {
        const val ERROR_UNKNOWN = "UNKNOWN" // код для пустой ошибки
    }
}

fun playbackErrorCode(message: String?): String {
    val text = message.orEmpty()
    val code = Regex("""ERROR_CODE_[A-Z0-9_]+""").find(text)?.value
    if (code != null) return code
    return when {
        text.contains("VLC", ignoreCase = true) -> "VLC_ERROR"
        text.contains("Файл не найден", ignoreCase = true) -> "IO_NOT_FOUND"
        text.contains("недоступ", ignoreCase = true) -> "UNAVAILABLE"
        text.isNotBlank() -> "UNKNOWN"
        else -> "UNKNOWN"
    }
}
