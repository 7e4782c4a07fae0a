/*
 * Keeps one PlaybackChoice per video key in a private preferences file as a single
 * "engineKey|hardware" string and parses it back on read.
 */
package ru.zendanor.next.core.player

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Запоминает движок и HW по ключу видео. */
@Singleton
class PlaybackChoiceStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("playback_choices", Context.MODE_PRIVATE)

    fun get(videoKey: String): PlaybackChoice? {
        // Blank keys and missing entries give null. A missing or non-strict boolean part defaults
        // hardware to true, so "x|yes" reads as true.
        if (videoKey.isBlank()) return null
        val raw = prefs.getString(videoKey, null) ?: return null
        val parts = raw.split('|')
        val engine = PlayerEngine.fromKey(parts.getOrNull(0))
        val hardware = parts.getOrNull(1)?.toBooleanStrictOrNull() ?: true
        return PlaybackChoice(engine, hardware)
    }

    fun save(videoKey: String, engine: PlayerEngine, hardware: Boolean) {
        if (videoKey.isBlank()) return
        // apply writes to disk in the background, but a later get already sees the new value.
        prefs.edit().putString(videoKey, "${engine.key}|$hardware").apply()
    }
}
