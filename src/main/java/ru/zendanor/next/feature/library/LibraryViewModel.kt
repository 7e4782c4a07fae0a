/*
 * Holds the state of the library screen. Favorites, favorite keys, folders, history and
 * continue-watching come from LibraryRepository as shared StateFlows. Section, folder, query,
 * selection, import and TV-favorite state live in private MutableStateFlows that are exposed
 * read-only. Mutating actions run in viewModelScope, and favorite edits follow the repository
 * write with a sync. Play methods never start playback themselves: they check the item, write a
 * PlaybackRequest into PlaybackRequestStore and return true, or return false without writing
 * anything, so the caller decides whether to navigate.
 */
package ru.zendanor.next.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.dlna.DlnaFavorite
import ru.zendanor.next.core.dlna.DlnaFavoriteStore
import ru.zendanor.next.core.favorites.FavoritesSyncRepository
import ru.zendanor.next.core.library.HistoryItem
import ru.zendanor.next.core.library.ImportResult
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvRepository

class LibraryViewModel @Inject constructor(
    private val repository: LibraryRepository,
    private val auth: AuthManager,
    private val favoritesSync: FavoritesSyncRepository,
    private val dlnaFavorites: DlnaFavoriteStore,
    private val appLog: AppLog,
    private val progressStore: PlaybackProgressStore,
    private val tvRepository: TvRepository,
    private val requestStore: PlaybackRequestStore,
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the repository flow collected for five seconds after the last
     * subscriber leaves, so a brief resubscription does not restart it; emptyList is shown until
     * the first emission.
     */
    val favorites = repository.observeFavorites()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Избранные файлы из DLNA-каталогов. */
    val dlnaFavoriteItems = dlnaFavorites.favorites

    val favoriteKeys = repository.observeFavoriteKeys()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    val folders = repository.observeFolders()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val history = repository.observeHistory()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val continueWatching = repository.observeContinueWatching()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _selectedSection = MutableStateFlow<Section?>(null)
    val selectedSection: StateFlow<Section?> = _selectedSection

    private val _selectedFolderId = MutableStateFlow<Long?>(null)
    val selectedFolderId: StateFlow<Long?> = _selectedFolderId

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    private val _selectionMode = MutableStateFlow(false)
    val selectionMode: StateFlow<Boolean> = _selectionMode

    private val _selectedKeys = MutableStateFlow<Set<String>>(emptySet())
    val selectedKeys: StateFlow<Set<String>> = _selectedKeys

    private val _importState = MutableStateFlow(ImportUiState())
    val importState: StateFlow<ImportUiState> = _importState

    private val _tvFavorites = MutableStateFlow(TvFavoritesUiState())
    val tvFavorites: StateFlow<TvFavoritesUiState> = _tvFavorites

    /**
     * Full channel list from the most recent TV load, replaced on every outcome: channels on
     * success, empty on failure or missing access; the UI state keeps only the favorite subset.
     */
    private var allTvChannels: List<TvChannel> = emptyList()

    fun toggleFavorite(item: ContentItem) {
        viewModelScope.launch {
            repository.toggleFavorite(item)
            // Sync runs only after the local toggle has finished, so the server sees the updated
            // set; if the toggle throws, sync is not reached.
            favoritesSync.sync()
        }
    }

    fun removeFavorite(key: String) {
        viewModelScope.launch {
            repository.removeFavorite(key)
            favoritesSync.sync()
        }
    }

    /**
     * Keys are snapshotted before launching, so selections toggled while the removal runs are not
     * removed but are still cleared afterwards.
     */
    fun removeSelected() {
        val keys = _selectedKeys.value.toList()
        viewModelScope.launch {
            repository.removeFavorites(keys)
            _selectedKeys.value = emptySet()
            _selectionMode.value = false
        }
    }

    /**
     * Leaving selection mode also drops the selected keys, so the next time selection mode is
     * entered it starts empty.
     */
    fun setSelectionMode(enabled: Boolean) {
        _selectionMode.value = enabled
        if (!enabled) _selectedKeys.value = emptySet()
    }

    /**
     * update applies the toggle atomically; toggling the same key twice restores the original set.
     */
    fun toggleSelection(key: String) {
        _selectedKeys.update { keys ->
            if (key in keys) keys - key else keys + key
        }
    }

    fun selectSection(section: Section?) {
        _selectedSection.value = section
    }

    fun selectFolder(folderId: Long?) {
        _selectedFolderId.value = folderId
    }

    fun setQuery(value: String) {
        _query.value = value
    }

    fun createFolder(name: String) {
        viewModelScope.launch { repository.createFolder(name) }
    }

    /**
     * The selected folder is reset only when it is the one just deleted, and only after the
     * deletion completes.
     */
    fun deleteFolder(id: Long) {
        viewModelScope.launch {
            repository.deleteFolder(id)
            if (_selectedFolderId.value == id) _selectedFolderId.value = null
        }
    }

    /**
     * Same snapshot-then-clear pattern as removeSelected; folderId is passed to the repository
     * unchanged, null included.
     */
    fun moveSelectedToFolder(folderId: Long?) {
        val keys = _selectedKeys.value.toList()
        viewModelScope.launch {
            repository.moveToFolder(keys, folderId)
            _selectedKeys.value = emptySet()
            _selectionMode.value = false
        }
    }

    /**
     * Progress positions are cleared after the history rows so no resume point outlives its
     * history entry.
     */
    fun clearHistory() {
        viewModelScope.launch {
            repository.clearHistory()
            // Сохранённые позиции просмотра тоже сбрасываем.
            progressStore.clearAll()
        }
    }

    fun deleteHistory(item: HistoryItem) {
        viewModelScope.launch {
            repository.deleteHistory(item.episodeKey)
        }
    }

    /**
     * Access is checked synchronously. With no session or no TV access, no request is made:
     * channels are emptied and a message is set, the login prompt when session is null, otherwise
     * the TV-access text.
     */
    fun loadTvFavorites() {
        val session = auth.session.value
        if (session == null || !session.hasTvAccess) {
            allTvChannels = emptyList()
            _tvFavorites.value = TvFavoritesUiState(
                error = if (session == null) {
                    "Войдите, чтобы видеть избранные каналы"
                } else {
                    "Нужен ТВ-доступ Kraslan или Zendanor"
                },
            )
            return
        }
        // This guard comes after the access check, so a call without access always resets the
        // state, even while a load is running.
        if (_tvFavorites.value.isLoading) return
        _tvFavorites.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // channels returns a Result. On success only channels with isFavorite are shown, e.g.
            // 10 channels with 3 favorites gives 3. On failure the error's message is used, or a
            // fallback text when it is null.
            tvRepository.channels(session)
                .onSuccess { channels ->
                    allTvChannels = channels
                    _tvFavorites.value = TvFavoritesUiState(
                        channels = channels.filter { it.isFavorite },
                    )
                }
                .onFailure { error ->
                    allTvChannels = emptyList()
                    _tvFavorites.value = TvFavoritesUiState(
                        error = error.message ?: "Не удалось загрузить ТВ-каналы",
                    )
                }
        }
    }

    /**
     * Containers and entries without a stream URL return false with no request written. Anything
     * else becomes a one-entry local playlist keyed by serverUdn that starts at the favorite's
     * objectId.
     */
    fun playDlnaFavorite(favorite: DlnaFavorite): Boolean {
        if (favorite.isContainer || favorite.streamUrl.isNullOrBlank()) return false
        requestStore.set(
            PlaybackRequest.Local(
                title = favorite.serverName,
                entries = listOf(
                    favorite.serverUdn to DlnaEntry(
                        id = favorite.objectId,
                        name = favorite.title,
                        container = false,
                        streamUrl = favorite.streamUrl,
                        imageUrl = favorite.imageUrl,
                    ),
                ),
                selectedId = favorite.objectId,
            ),
        )
        return true
    }

    fun playTvChannel(channel: TvChannel): Boolean {
        // A blank stream URL is rejected; the request itself carries only the channel id and the
        // source.
        if (channel.streamUrl.isBlank()) return false
        requestStore.set(PlaybackRequest.Tv(channel.id, PlaybackSource.TV_FAVORITES))
        return true
    }

    /** Подтягивает избранное с сервера. */
    fun importFromServer() {
        // Without a session the method sets a message and returns without launching anything.
        val session = auth.session.value ?: run {
            _importState.value = ImportUiState(message = "Сначала войдите в аккаунт")
            return
        }
        // Repeated taps while an import runs are ignored; the fresh ImportUiState also clears any
        // previous message.
        if (_importState.value.isLoading) return
        _importState.value = ImportUiState(isLoading = true)
        viewModelScope.launch {
            // Both outcomes replace the whole state, which ends loading; success reports the
            // imported count.
            _importState.value = when (val result = repository.importFromServer(session)) {
                is ImportResult.Success -> ImportUiState(
                    message = "Импортировано элементов: ${result.count}",
                )
                is ImportResult.Failure -> ImportUiState(message = result.message)
            }
        }
    }

    /** Пользователь нажал элемент истории/«продолжить» — открываем плеер с сохранённой позицией. */
    fun playHistory(item: HistoryItem): Boolean {
        val host = item.streamUrl.substringAfter("://").substringBefore('/')
        appLog.i(
            "History",
            "play contentId=${item.contentId} episodeId=${item.episodeId} " +
                "local=${item.contentId.startsWith("local:")} host=$host pos=${item.positionMs}",
        )
        // Blank ids are rejected before anything is saved, so a bad row leaves the stored progress
        // untouched.
        if (item.contentId.isBlank() || item.episodeId.isBlank()) {
            appLog.w("History", "play rejected: empty contentId/episodeId")
            return false
        }
        // The position is stored under episodeId before the request is set, so the player can
        // resume from it, e.g. positionMs 120000 resumes at two minutes.
        progressStore.save(item.episodeId, item.positionMs, item.durationMs)
        // Локальный плейлист сохраняет contentId = "local:<udn>" и воспроизводится через DLNA.
        if (item.contentId.startsWith("local:")) {
            // "local:abc" yields the server key "abc"; episodeId doubles as the DLNA objectId and
            // as the start entry.
            val udn = item.contentId.removePrefix("local:")
            requestStore.set(
                PlaybackRequest.Local(
                    title = item.contentTitle,
                    entries = listOf(
                        udn to DlnaEntry(
                            id = item.episodeId,
                            name = item.episodeTitle,
                            container = false,
                            streamUrl = item.streamUrl,
                            imageUrl = item.imageUrl,
                        ),
                    ),
                    selectedId = item.episodeId,
                ),
            )
            return true
        }
        // Every other item opens as catalog content with the episode pending, description empty and
        // the source marked HISTORY.
        requestStore.set(
            PlaybackRequest.Content(
                contentId = item.contentId,
                section = item.section,
                title = item.contentTitle,
                imageUrl = item.imageUrl,
                description = "",
                episodeId = item.episodeId,
                source = PlaybackSource.HISTORY,
            ),
        )
        return true
    }
}
