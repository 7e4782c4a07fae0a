/*
 * Backs the settings screen: it exposes the stored settings, passes each option change straight to
 * the settings repository, and runs upkeep actions in the view model's coroutine scope. Those
 * actions clear history, favorites, caches, old update APKs and search history, sync history,
 * upload logs, and export or import favorites. Results reach the UI as Russian status strings
 * through two state flows: message for general actions and logsState for log upload, each cleared
 * by its own dismiss method. Export and import share the JSON keys id, section, title, description
 * and imageUrl, so the two must change together.
 */
package ru.zendanor.next.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import ru.zendanor.next.core.database.dao.ListCacheDao
import ru.zendanor.next.core.history.HistorySyncRepository
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.logging.LogUploader
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.search.SearchRepository
import ru.zendanor.next.core.settings.AppSettings
import ru.zendanor.next.core.settings.AudioOutput
import ru.zendanor.next.core.settings.BufferSize
import ru.zendanor.next.core.settings.Chroma
import ru.zendanor.next.core.settings.Deblocking
import ru.zendanor.next.core.settings.HardwareAcceleration
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.core.settings.StartScreen
import ru.zendanor.next.core.settings.SubtitleEncoding
import ru.zendanor.next.core.settings.ThemeMode
import ru.zendanor.next.core.settings.TileSize
import ru.zendanor.next.core.update.UpdateDownloads

class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val libraryRepository: LibraryRepository,
    private val searchRepository: SearchRepository,
    private val listCacheDao: ListCacheDao,
    private val historySync: HistorySyncRepository,
    private val progressStore: PlaybackProgressStore,
    private val logUploader: LogUploader,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * The repository's flow is exposed as it is; the setters below keep no local copy, so the UI
     * sees a change only once the repository emits it.
     */
    val settings: StateFlow<AppSettings> = settingsRepository.settings

    /**
     * There is one slot, so a newer action's text replaces an earlier one that has not been
     * dismissed.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * lastUploadAt is read once here and is refreshed only after a successful upload.
     */
    private val _logsState = MutableStateFlow(LogsUiState(lastUploadAt = logUploader.lastUploadAt()))
    val logsState: StateFlow<LogsUiState> = _logsState

    fun setTheme(value: ThemeMode) = settingsRepository.setTheme(value)
    fun setTileSize(value: TileSize) = settingsRepository.setTileSize(value)
    fun setStartScreen(value: StartScreen) = settingsRepository.setStartScreen(value)
    fun setPlayerEngine(value: PlayerEngine) = settingsRepository.setPlayerEngine(value)
    fun setAutoNext(value: Boolean) = settingsRepository.setAutoNext(value)
    fun setResumePlayback(value: Boolean) = settingsRepository.setResumePlayback(value)
    fun setHardwareAcceleration(value: HardwareAcceleration) = settingsRepository.setHardwareAcceleration(value)
    fun setDeblocking(value: Deblocking) = settingsRepository.setDeblocking(value)
    fun setChroma(value: Chroma) = settingsRepository.setChroma(value)
    fun setSubtitleEncoding(value: SubtitleEncoding) = settingsRepository.setSubtitleEncoding(value)
    fun setAudioOutput(value: AudioOutput) = settingsRepository.setAudioOutput(value)
    fun setBufferSize(value: BufferSize) = settingsRepository.setBufferSize(value)
    fun setSyncId(value: String) = settingsRepository.setSyncId(value)

    fun clearHistory() {
        viewModelScope.launch {
            libraryRepository.clearHistory()
            // The message is set only after both stores are cleared; if either call throws, no
            // message appears.
            progressStore.clearAll()
            _message.value = "История и прогресс очищены"
        }
    }

    fun clearFavorites() {
        viewModelScope.launch {
            libraryRepository.clearFavorites()
            _message.value = "Избранное очищено"
        }
    }

    fun syncHistory() {
        viewModelScope.launch {
            // fold turns the Result into text, showing the count returned on success or the
            // exception's message on failure.
            _message.value = historySync.sync().fold(
                onSuccess = { count -> "История синхронизирована: $count" },
                onFailure = { error -> "Синхронизация: ${error.message}" },
            )
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            listCacheDao.clear()
            // memoryCache and diskCache are nullable on the Coil loader, so a cache that is not
            // configured is skipped.
            Coil.imageLoader(context).memoryCache?.clear()
            Coil.imageLoader(context).diskCache?.clear()
            _message.value = "Кэш очищен"
        }
    }

    fun clearUpdateDownloads() {
        viewModelScope.launch {
            // The cleanup works with files, so it runs on the IO dispatcher and the message is set
            // back on the scope's dispatcher.
            val result = withContext(Dispatchers.IO) {
                UpdateDownloads.cleanup(context)
            }
            // Zero deleted files gives the "not found" text; otherwise the count and formatSize
            // output are shown, for example 3 files and 5242880 bytes give "Удалено APK: 3,
            // освобождено 5.0 МБ", with the decimal sign taken from the default locale.
            _message.value = if (result.deletedFiles == 0) {
                "Старые APK не найдены"
            } else {
                "Удалено APK: ${result.deletedFiles}, освобождено ${formatSize(result.freedBytes)}"
            }
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            searchRepository.clearHistory()
            _message.value = "История поиска очищена"
        }
    }

    fun resetSettings() {
        // reset is called directly, without a coroutine, so the message is set right after it
        // returns.
        settingsRepository.reset()
        _message.value = "Настройки сброшены"
    }

    fun sendLogs() {
        // isSending is set before the coroutine starts, so a second tap while an upload runs
        // returns here and does not start a second upload.
        if (_logsState.value.isSending) return
        // Any earlier result text is cleared while the new upload runs.
        _logsState.update { it.copy(isSending = true, message = null) }
        viewModelScope.launch {
            logUploader.uploadCurrent(false, "manual upload").fold(
                onSuccess = {
                    _logsState.value = LogsUiState(
                        isSending = false,
                        message = "Логи отправлены",
                        lastUploadAt = logUploader.lastUploadAt(),
                    )
                },
                onFailure = { error ->
                    _logsState.update {
                        // On failure only the flag and text change, so the previous lastUploadAt
                        // stays visible.
                        it.copy(
                            isSending = false,
                            message = "Не отправлено: ${error.message}",
                        )
                    }
                },
            )
        }
    }

    fun dismissLogsMessage() {
        _logsState.update { it.copy(message = null) }
    }

    fun exportFavorites(onReady: (String) -> Unit) {
        viewModelScope.launch {
            // The favorites are read and serialized on the IO dispatcher; onReady then gets the
            // text back on the view model's scope.
            val json = withContext(Dispatchers.IO) {
                val array = JSONArray()
                libraryRepository.allFavorites().forEach { entry ->
                    array.put(
                        JSONObject().apply {
                            put("id", entry.contentId)
                            put("section", entry.section.apiName)
                            put("title", entry.title)
                            put("description", entry.description)
                            // A null image is written as an empty string; the import turns blank
                            // values back into null.
                            put("imageUrl", entry.imageUrl ?: "")
                        },
                    )
                }
                // The JSON is indented two spaces, so the exported file is readable.
                array.toString(2)
            }
            onReady(json)
        }
    }

    fun importFavorites(json: String) {
        viewModelScope.launch {
            val imported = withContext(Dispatchers.IO) {
                // Any exception, including malformed JSON, turns the whole result into -1.
                // Favorites added before the failure stay stored, but they are not reported.
                runCatching {
                    val array = JSONArray(json)
                    var count = 0
                    for (index in 0 until array.length()) {
                        // Array entries that are not objects are skipped without counting.
                        val favorite = array.optJSONObject(index) ?: continue
                        val id = favorite.optString("id")
                        val title = favorite.optString("title")
                        // org.json's optString yields "" for missing keys, so entries without an
                        // id or title are dropped here.
                        if (id.isBlank() || title.isBlank()) continue
                        // This reads back the apiName that exportFavorites writes.
                        val section = Section.fromApiName(favorite.optString("section"))
                        libraryRepository.addFavorite(
                            ContentItem(
                                id,
                                section,
                                title,
                                favorite.optString("description"),
                                favorite.optString("imageUrl").takeIf { it.isNotBlank() },
                            ),
                        )
                        count++
                    }
                    count
                }.getOrDefault(-1)
            }
            // The -1 sentinel separates an unreadable file from a valid file that imports 0
            // entries.
            _message.value = if (imported >= 0) "Импортировано избранного: $imported" else "Не удалось прочитать файл избранного"
        }
    }

    fun dismissMessage() {
        _message.value = null
    }

    /**
     * The largest unit that fits is chosen. For example, 1536 bytes takes the KiB branch as 1.5,
     * which "%.0f" rounds to "2 КБ", and 500 bytes falls through to "500 Б".
     */
    private fun formatSize(bytes: Long): String = when {
        bytes >= GIB -> String.format("%.1f ГБ", bytes / GIB)
        bytes >= MIB -> String.format("%.1f МБ", bytes / MIB)
        bytes >= KIB -> String.format("%.0f КБ", bytes / KIB)
        else -> "$bytes Б"
    }

    private companion object {
        /**
         * The constants are Doubles, so dividing a Long byte count by them keeps the fraction for
         * the one-decimal formats.
         */
        const val KIB = 1024.0
        const val MIB = 1024.0 * 1024.0
        const val GIB = 1024.0 * 1024.0 * 1024.0
    }
}
