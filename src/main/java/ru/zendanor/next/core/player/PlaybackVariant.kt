/*
 * Pairs an engine with a decoding mode; PlayerFallbackPolicy walks a list of these pairs.
 */
package ru.zendanor.next.core.player

/** Движок плеера + режим декодирования.
 *
 *  Цепочка попыток по умолчанию:
 *  ```
 *  Exo/HW  →  Exo/SW  →  Vlc/HW  →  Vlc/SW
 *  ```
 *  См. [PlayerFallbackPolicy.onFailure].
 */
data class PlaybackVariant(
    val engine: PlayerEngine,
    val hardware: Boolean,
) {
    /**
     * Produces values such as "EXO/HW", built from the enum name rather than its key.
     */
    val label: String get() = "${engine.name}/${if (hardware) "HW" else "SW"}"
}
