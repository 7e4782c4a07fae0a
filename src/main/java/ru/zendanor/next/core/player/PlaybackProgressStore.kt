/*
 * Keeps per-episode position and duration in private preferences under keys "pos:" and "dur:" plus
 * the episode id; a missing key reads as 0.
 */
package ru.zendanor.next.core.player

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Локально хранит позицию/длительность по id серии — для резюме воспроизведения. */
@Singleton
class PlaybackProgressStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("playback_progress", Context.MODE_PRIVATE)

    fun positionMs(episodeId: String): Long = preferences.getLong("pos:$episodeId", 0L)

    fun durationMs(episodeId: String): Long = preferences.getLong("dur:$episodeId", 0L)

    fun save(episodeId: String, positionMs: Long, durationMs: Long) {
        // Blank ids and zero positions are ignored, so seeking back to 0 keeps the previously
        // saved progress.
        if (episodeId.isBlank() || positionMs <= 0L) return
        // Both keys go in one edit, and apply() writes them to disk in the background.
        preferences.edit()
            .putLong("pos:$episodeId", positionMs)
            .putLong("dur:$episodeId", durationMs)
            .apply()
    }

    fun isCompleted(episodeId: String): Boolean {
        val duration = preferences.getLong("dur:$episodeId", 0L)
        val position = preferences.getLong("pos:$episodeId", 0L)
        // The cut-off is 95%: a duration of 60000 needs a position of at least 57000, and an
        // unknown duration of 0 never counts as completed.
        return duration > 0L && position >= duration * 0.95
    }

    fun clear(episodeId: String) {
        preferences.edit().remove("pos:$episodeId").remove("dur:$episodeId").apply()
    }

    fun clearAll() {
        // Removes stored progress for every episode at once.
        preferences.edit().clear().apply()
    }
}
