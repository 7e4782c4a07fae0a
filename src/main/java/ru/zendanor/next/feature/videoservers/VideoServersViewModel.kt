/*
 * Drives DLNA browsing for the video-servers screen and publishes every change through one
 * StateFlow of VideoServersUiState. Opening a server, a folder or a saved favorite first pushes
 * the level to return to onto a stack, then calls load, which browses the repository in a
 * coroutine. back pops that stack and either reloads the parent folder or returns to the server
 * list. Favorites are toggled through the store and exposed as they are. The play methods hand a
 * queue to PlaybackRequestStore and report whether anything was queued.
 */
package ru.zendanor.next.feature.videoservers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.ArrayDeque
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.dlna.DlnaFavorite
import ru.zendanor.next.core.dlna.DlnaFavoriteStore
import ru.zendanor.next.core.dlna.DlnaRepository
import ru.zendanor.next.core.dlna.DlnaServer
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore

class VideoServersViewModel @Inject constructor(
    private val dlna: DlnaRepository,
    private val requestStore: PlaybackRequestStore,
    private val favoritesStore: DlnaFavoriteStore,
) : ViewModel() {
    val favorites: StateFlow<List<DlnaFavorite>> = favoritesStore.favorites
    /**
     * Starts from the cached servers so the list can show before the discovery started in init
     * replaces it.
     */
    private val _state = MutableStateFlow(VideoServersUiState(servers = dlna.cachedServers()))
    val state: StateFlow<VideoServersUiState> = _state
    /**
     * A level with a null server stands for the server list itself; otherwise it names a folder to
     * reload on back.
     */
    private data class Level(
        val server: DlnaServer?,
        val id: String,
        val title: String,
    )

    private val stack = ArrayDeque<Level>()
    /**
     * Object id of the folder now shown, where "0" is a server's root; openContainer pushes it as
     * the parent.
     */
    private var currentId = "0"

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            runCatching { dlna.discover() }
                .onSuccess { servers -> _state.update { it.copy(servers = servers, isLoading = false) } }
                .onFailure { error -> _state.update { it.copy(isLoading = false, error = error.message) } }
        }
    }

    fun openServer(server: DlnaServer) {
        // Root marker, so back from this server returns to the list.
        push(Level(null, "0", "Видео сервера"))
        load(server, "0", server.name)
    }

    fun openContainer(
        server: DlnaServer,
        entry: DlnaEntry,
    ) {
        // Saves the current folder id and title so back can reload it. Example: server S root,
        // then folder A pushes (S, "0", S.name); back reloads S's root.
        push(Level(server, currentId, _state.value.title))
        load(server, entry.id, entry.name)
    }

    fun back(): Boolean {
        if (stack.isEmpty()) return false
        val previous = stack.removeLast()
        // Root marker: entries are cleared and the server is set to null without any network call;
        // a browse still running is dropped, so loading ends here.
        if (previous.server == null) {
            currentId = "0"
            _state.update { it.copy(entries = emptyList(), server = null, title = "Видео сервера", isLoading = false) }
        } else {
            load(previous.server, previous.id, previous.title)
        }
        return true
    }

    fun toggleFavorite(entry: DlnaEntry) {
        // No-op outside a server, since the key needs its udn; the key joins udn and object id, so
        // equal ids on different servers stay distinct.
        val server = _state.value.server ?: return
        val favorite = DlnaFavorite(
            key = "dlna:${server.udn}:${entry.id}",
            serverUdn = server.udn,
            serverName = server.name,
            location = server.location,
            controlUrl = server.controlUrl,
            objectId = entry.id,
            title = entry.name,
            isContainer = entry.container,
            streamUrl = entry.streamUrl,
            imageUrl = entry.imageUrl,
        )
        favoritesStore.toggle(favorite)
    }

    fun openFavorite(favorite: DlnaFavorite) {
        // Only folders can be browsed; playable items go through playFavorite.
        if (!favorite.isContainer) return
        push(Level(null, "0", "Видео сервера"))
        load(
            server = DlnaServer(favorite.serverUdn, favorite.serverName, favorite.location, favorite.controlUrl),
            id = favorite.objectId,
            title = favorite.title,
        )
    }

    fun playFavorite(favorite: DlnaFavorite): Boolean {
        // Queues just this one item, and only when a stream URL was saved.
        val url = favorite.streamUrl ?: return false
        requestStore.set(
            PlaybackRequest.Local(
                title = favorite.serverName,
                entries = listOf(favorite.serverUdn to DlnaEntry(
                    id = favorite.objectId,
                    name = favorite.title,
                    container = false,
                    streamUrl = url,
                    imageUrl = favorite.imageUrl,
                )),
                selectedId = favorite.objectId,
            ),
        )
        return true
    }

    fun play(entry: DlnaEntry): Boolean {
        val server = _state.value.server ?: return false
        // Every non-container entry with a stream URL in the current folder forms the queue, each
        // paired with the server udn, and playback starts at the given entry.
        val playable = _state.value.entries
            .filter { !it.container && !it.streamUrl.isNullOrBlank() }
            .map { server.udn to it }
        if (playable.isEmpty()) return false
        requestStore.set(
            PlaybackRequest.Local(
                title = _state.value.title,
                entries = playable,
                selectedId = entry.id,
            ),
        )
        return true
    }

    private fun load(
        server: DlnaServer,
        id: String,
        title: String,
    ) {
        // Set before the coroutine runs, so a push that follows right away already sees the new
        // id.
        currentId = id
        viewModelScope.launch {
            // Title and server change at once, before the browse result arrives. A result that a
            // later load has overtaken is dropped.
            _state.update { it.copy(isLoading = true, error = null, title = title, server = server) }
            runCatching { dlna.browse(server, id) }
                .onSuccess { entries -> if (currentId == id && _state.value.server == server) _state.update { it.copy(entries = entries, isLoading = false) } }
                .onFailure { error -> if (currentId == id && _state.value.server == server) _state.update { it.copy(isLoading = false, error = error.message) } }
        }
    }

    private fun push(level: Level) {
        stack.addLast(level)
    }
}
