/*
 * Drives the TV screen by reloading the channel list whenever the auth session emits, fetching
 * each channel's program on demand, and toggling favorites. All results go into one TvUiState held
 * in a StateFlow. Each coroutine changes it with update and copy, so it only touches its own
 * fields. The opened channel and any live playback request are not kept in this state. They are
 * handed to shared stores for other screens to read.
 */
package ru.zendanor.next.feature.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvChannelStore
import ru.zendanor.next.core.tv.TvRepository

class TvViewModel @Inject constructor(
    private val repository: TvRepository,
    private val auth: AuthManager,
    private val appLog: AppLog,
    private val requestStore: PlaybackRequestStore,
    private val channelStore: TvChannelStore,
) : ViewModel() {

    private val _state = MutableStateFlow(TvUiState())
    val state: StateFlow<TvUiState> = _state

    /** Каналы с in-flight запросом программы — чтобы не дёргать повторно. */
    private val loadingPrograms = mutableSetOf<String>()

    init {
        viewModelScope.launch {
            // This calls load for the current session and again on every later change, such as
            // login or logout. Because load starts its own job in viewModelScope and returns at
            // once, collectLatest does not cancel a request already in flight.
            auth.session.collectLatest { load() }
        }
    }

    fun load() {
        val session = auth.session.value
        // Here the state is replaced rather than copied, so channels, programs and messages from a
        // previous session are dropped.
        if (session == null || !session.hasTvAccess) {
            _state.value = TvUiState(
                isLoggedIn = session != null,
                hasTvAccess = false,
                error = "Для телевидения нужен вход Kraslan или Zendanor с ТВ-доступом",
            )
            return
        }
        // Existing channels stay visible while the new list loads, and only the error is cleared.
        _state.update {
            it.copy(
                isLoggedIn = true,
                hasTvAccess = true,
                isLoading = true,
                error = null,
            )
        }
        viewModelScope.launch {
            repository.channels(session)
                .onSuccess { channels ->
                    appLog.i("Tv", "channels loaded: ${channels.size}")
                    _state.update {
                        it.copy(
                            channels = channels,
                            isLoading = false,
                            error = null,
                        )
                    }
                }
                .onFailure { error ->
                    appLog.w("Tv", "channels failed: ${error.message}")
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "Не удалось загрузить каналы",
                        )
                    }
                }
        }
    }

    /**
     * Программа канала по запросу.
     * Дедуплицирует повторные запросы.
     */
    fun loadProgram(channelId: String) {
        // A call is skipped while the request is in flight or once the program is cached. A failed
        // load adds no entry to programs, so a later call retries.
        if (loadingPrograms.contains(channelId)) return
        if (_state.value.programs.containsKey(channelId)) return
        // The channel is marked before launching, so a second call made during the request returns
        // at the first check.
        loadingPrograms += channelId
        viewModelScope.launch {
            repository.program(channelId)
                .onSuccess { program ->
                    _state.update {
                        it.copy(
                            programs = it.programs + (channelId to program),
                            programErrors = it.programErrors - channelId,
                        )
                    }
                }
                .onFailure {
                    // On failure the channel is kept in programErrors. A later success removes it
                    // again.
                    _state.update { s -> s.copy(programErrors = s.programErrors + channelId) }
                }
            // The mark is removed after either outcome. viewModelScope runs on the main thread, so
            // this plain set is only touched from one thread.
            loadingPrograms -= channelId
        }
    }

    fun toggleFavorite(channel: TvChannel) {
        viewModelScope.launch {
            // The session may be null here, and it is passed on as is.
            val session = auth.session.value
            repository.toggleFavorite(channel, session)
                .onSuccess { updated ->
                    appLog.i("Tv", "favorite ${updated.id}: ${updated.isFavorite}")
                    _state.update { s ->
                        s.copy(
                            channels = s.channels.map { if (it.id == updated.id) updated else it },
                            message = if (updated.isFavorite) {
                                "Канал добавлен в избранное"
                            } else {
                                "Канал удалён из избранного"
                            },
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(message = error.message ?: "Не удалось изменить избранное")
                    }
                }
        }
    }

    /** Запоминает открытый канал. */
    fun openChannel(channel: TvChannel) {
        channelStore.set(channel)
    }

    /** Запускает эфир канала; false, если у канала нет потока. */
    fun playLive(channel: TvChannel): Boolean {
        // With a blank stream URL nothing is stored and the caller gets false.
        if (channel.streamUrl.isBlank()) return false
        appLog.i("Tv", "play live: ${channel.id} ${channel.name}")
        requestStore.set(
            PlaybackRequest.Tv(
                channelId = channel.id,
                source = PlaybackSource.TV_ALL,
            ),
        )
        return true
    }

    fun dismissMessage() {
        // Only message is cleared. A channel-loading error stays until the next load.
        _state.update { it.copy(message = null) }
    }
}
