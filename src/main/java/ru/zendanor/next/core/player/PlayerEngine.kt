/*
 * Lists the selectable engines, each with a stored key and a display label.
 */
package ru.zendanor.next.core.player

/** Движки воспроизведения. */
enum class PlayerEngine(val key: String, val label: String) {
    EXO("exo", "ExoPlayer"),
    VLC("vlc", "VLC"),
    SYSTEM("system", "Системный");

    companion object {
        /** Неизвестный ключ даёт EXO. */
        fun fromKey(value: String?): PlayerEngine = entries.firstOrNull { it.key == value } ?: EXO
    }
}
