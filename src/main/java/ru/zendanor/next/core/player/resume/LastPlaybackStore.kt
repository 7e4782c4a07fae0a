/*
 * Keeps the most recent playback snapshot in memory as a StateFlow and mirrors it to private
 * shared preferences as JSON through PlaybackSnapshotCodec. The flow is seeded from stored data
 * when the store is constructed. Both save and clear update the flow first and then write to
 * preferences asynchronously.
 */
package ru.zendanor.next.core.player.resume

import android.content.Context
import android.content.SharedPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class LastPlaybackStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("last_playback", Context.MODE_PRIVATE)
    /**
     * Relies on prefs being initialised on the line above; a missing or undecodable stored value
     * starts the flow at null.
     */
    private val _snapshot = MutableStateFlow(loadFromPrefs())

    val snapshot: StateFlow<LastPlaybackSnapshot?> = _snapshot

    fun load(): LastPlaybackSnapshot? = _snapshot.value

    fun save(snapshot: LastPlaybackSnapshot) {
        _snapshot.value = snapshot
        prefs.edit().putString(KEY, PlaybackSnapshotCodec.encode(snapshot)).apply()
    }

    fun clear() {
        _snapshot.value = null
        prefs.edit().remove(KEY).apply()
    }

    private fun loadFromPrefs(): LastPlaybackSnapshot? =
        prefs.getString(KEY, null)?.let { PlaybackSnapshotCodec.decode(it) }

    private companion object {
        const val KEY = "session"
    }
}
