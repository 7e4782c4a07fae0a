/*
 * Audio output choices, each a display label plus a string value.
 */
package ru.zendanor.next.core.settings

enum class AudioOutput(val label: String, val value: String) {
    AUTO("Авто", "auto"),
    OPENSL("OpenSL ES", "opensles"),
}
