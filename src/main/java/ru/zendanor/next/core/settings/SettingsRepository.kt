/*
 * Holds the app's user settings as one AppSettings snapshot in a StateFlow that screens can
 * collect. Every setter writes a single key to the private preferences file and then rebuilds the
 * whole snapshot with load(), so collectors always get a full, consistent object. Enum settings
 * are stored by their constant name, except the player engine, which is stored by its key. Missing
 * or unparseable stored values fall back to the AppSettings defaults instead of failing.
 */
package ru.zendanor.next.core.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.zendanor.next.core.player.PlayerEngine

/** SharedPreferences-backed settings; every change is saved and then reloaded into the flow. */
@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * Must stay declared above _settings, because property initializers run in order and load()
     * reads this field.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Seeded at construction, so the first collector gets the saved values without waiting.
     */
    private val _settings = MutableStateFlow(load())
    /**
     * Exposed as read-only so only this class's setters can change the snapshot.
     */
    val settings: StateFlow<AppSettings> = _settings

    fun setTheme(value: ThemeMode) = updateString(KEY_THEME, value.name)
    fun setTileSize(value: TileSize) = updateString(KEY_TILE_SIZE, value.name)
    fun setStartScreen(value: StartScreen) = updateString(KEY_START_SCREEN, value.name)
    /**
     * Stored via key rather than name, and read back through PlayerEngine.fromKey instead of
     * valueOf.
     */
    fun setPlayerEngine(value: PlayerEngine) = updateString(KEY_PLAYER_ENGINE, value.key)
    fun setAutoNext(value: Boolean) = updateBoolean(KEY_AUTO_NEXT, value)
    fun setResumePlayback(value: Boolean) = updateBoolean(KEY_RESUME, value)
    fun setHardwareAcceleration(value: HardwareAcceleration) = updateString(KEY_HW_ACCEL, value.name)
    fun setDeblocking(value: Deblocking) = updateString(KEY_DEBLOCKING, value.name)
    fun setChroma(value: Chroma) = updateString(KEY_CHROMA, value.name)
    fun setSubtitleEncoding(value: SubtitleEncoding) = updateString(KEY_SUBTITLE_ENCODING, value.name)
    fun setAudioOutput(value: AudioOutput) = updateString(KEY_AUDIO_OUTPUT, value.name)
    fun setBufferSize(value: BufferSize) = updateString(KEY_BUFFER_SIZE, value.name)
    /**
     * Trimmed before saving, so "  abc " is stored and emitted as "abc".
     */
    fun setSyncId(value: String) = updateString(KEY_SYNC_ID, value.trim())

    /** Reset every preference to its declared default. */
    fun reset() {
        // Removes every key in the file, sync id included.
        preferences.edit { clear() }
        // Set directly to a fresh AppSettings rather than reloaded from the emptied preferences.
        _settings.value = AppSettings()
    }

    private fun updateString(key: String, value: String) {
        // edit without commit = true uses apply, which updates the in-memory map at once, so the
        // load() below already sees the new value while the disk write finishes in the background.
        preferences.edit { putString(key, value) }
        _settings.value = load()
    }

    private fun updateBoolean(key: String, value: Boolean) {
        preferences.edit { putBoolean(key, value) }
        _settings.value = load()
    }

    /**
     * Each enum read catches the exception valueOf throws for an unknown name, so a stored "SMALL"
     * for tile size yields the default, while "MEDIUM" yields TileSize.MEDIUM.
     */
    private fun load(): AppSettings {
        val defaults = AppSettings()
        return AppSettings(
            theme = preferences.getString(KEY_THEME, null)
                ?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                ?: defaults.theme,
            tileSize = preferences.getString(KEY_TILE_SIZE, null)
                ?.let { runCatching { TileSize.valueOf(it) }.getOrNull() }
                ?: defaults.tileSize,
            startScreen = preferences.getString(KEY_START_SCREEN, null)
                ?.let { runCatching { StartScreen.valueOf(it) }.getOrNull() }
                ?: defaults.startScreen,
            playerEngine = PlayerEngine.fromKey(preferences.getString(KEY_PLAYER_ENGINE, null)),
            autoNext = preferences.getBoolean(KEY_AUTO_NEXT, defaults.autoNext),
            resumePlayback = preferences.getBoolean(KEY_RESUME, defaults.resumePlayback),
            hardwareAcceleration = preferences.getString(KEY_HW_ACCEL, null)
                ?.let { runCatching { HardwareAcceleration.valueOf(it) }.getOrNull() }
                ?: defaults.hardwareAcceleration,
            deblocking = preferences.getString(KEY_DEBLOCKING, null)
                ?.let { runCatching { Deblocking.valueOf(it) }.getOrNull() }
                ?: defaults.deblocking,
            chroma = preferences.getString(KEY_CHROMA, null)
                ?.let { runCatching { Chroma.valueOf(it) }.getOrNull() }
                ?: defaults.chroma,
            subtitleEncoding = preferences.getString(KEY_SUBTITLE_ENCODING, null)
                ?.let { runCatching { SubtitleEncoding.valueOf(it) }.getOrNull() }
                ?: defaults.subtitleEncoding,
            audioOutput = preferences.getString(KEY_AUDIO_OUTPUT, null)
                ?.let { runCatching { AudioOutput.valueOf(it) }.getOrNull() }
                ?: defaults.audioOutput,
            bufferSize = preferences.getString(KEY_BUFFER_SIZE, null)
                ?.let { runCatching { BufferSize.valueOf(it) }.getOrNull() }
                ?: defaults.bufferSize,
            syncId = preferences.getString(KEY_SYNC_ID, "").orEmpty(),
        )
    }

    /**
     * These strings are the persisted keys; renaming one makes already saved values unreadable and
     * they fall back to defaults.
     */
    private companion object {
        const val PREFS_NAME = "app_settings"
        const val KEY_THEME = "theme"
        const val KEY_TILE_SIZE = "tile_size"
        const val KEY_START_SCREEN = "start_screen"
        const val KEY_PLAYER_ENGINE = "player_engine"
        const val KEY_AUTO_NEXT = "auto_next"
        const val KEY_RESUME = "resume_playback"
        const val KEY_HW_ACCEL = "hw_accel"
        const val KEY_DEBLOCKING = "deblocking"
        const val KEY_CHROMA = "chroma"
        const val KEY_SUBTITLE_ENCODING = "subtitle_encoding"
        const val KEY_AUDIO_OUTPUT = "audio_output"
        const val KEY_BUFFER_SIZE = "buffer_size"
        const val KEY_SYNC_ID = "sync_id"
    }
}
