/*
 * Loads and exposes the state of one TV channel screen and turns the user's choices into playback
 * requests. The channel is read once from TvChannelStore at construction, so every call works on
 * that same channel. Without a channel, load sets an error and the other calls do nothing. load
 * fetches the program, the days and the first day's archive; selectDay reloads only the archive.
 * playLive and playArchive store a request in PlaybackRequestStore and return whether one was
 * stored.
 */
package ru.zendanor.next.feature.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSource
import ru.zendanor.next.core.tv.TvArchiveItem
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvChannelStore
import ru.zendanor.next.core.tv.TvDay
import ru.zendanor.next.core.tv.TvRepository

class TvChannelViewModel @Inject constructor(
    private val repository: TvRepository,
    private val appLog: AppLog,
    private val channelStore: TvChannelStore,
    private val requestStore: PlaybackRequestStore
) : ViewModel() {
    private val channel: TvChannel? = channelStore.channel
    private val _state = MutableStateFlow(TvChannelUiState(channel = channel))
    val state: StateFlow<TvChannelUiState> = _state
    init { load() }
    fun load() {
        val current = channel ?: run { _state.value = TvChannelUiState(error = "Канал не выбран"); return }
        // Keeps the channel and any earlier data visible while loading, and clears a previous
        // error.
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Failed requests fall back to no program and empty lists; the archive is loaded for the first day.
            val program = repository.program(current.id).getOrNull()
            val days = repository.days(current.id).getOrNull().orEmpty()
            val firstDay = days.firstOrNull()
            val archive = firstDay?.let { repository.archive(current.id, it.date).getOrNull().orEmpty() }.orEmpty()
            appLog.i("TvChannel", "loaded ${current.id}: program=${program != null}, days=${days.size}, archive=${archive.size}")
            // Archive is fetched only when a first day exists, so this error appears exactly when
            // the day list is empty; a missing program alone does not set it.
            _state.value = TvChannelUiState(channel = current, program = program, days = days, selectedDay = firstDay, archive = archive, isLoading = false, error = if (days.isEmpty() && archive.isEmpty()) "Не удалось загрузить программу" else null)
        }
    }
    fun selectDay(day: TvDay) {
        val current = channel ?: return
        // Marks the new day at once; the old archive stays visible until the fetch ends, and a
        // failed fetch leaves an empty list. A fetch for a day that is no longer selected is
        // dropped.
        _state.value = _state.value.copy(selectedDay = day, isLoading = true)
        viewModelScope.launch {
            val archive = repository.archive(current.id, day.date).getOrNull().orEmpty()
            if (_state.value.selectedDay == day) _state.value = _state.value.copy(archive = archive, isLoading = false)
        }
    }
    fun playLive(): Boolean {
        val current = channel ?: return false
        // Refuses live playback when the channel has no stream URL, though the request itself
        // carries only the channel id.
        if (current.streamUrl.isBlank()) return false
        appLog.i("TvChannel", "play live ${current.id} ${current.name}")
        requestStore.set(PlaybackRequest.Tv(current.id, PlaybackSource.TV_ALL))
        return true
    }
    fun playArchive(item: TvArchiveItem): Boolean {
        val current = channel ?: return false
        if (item.streamUrl.isBlank()) return false
        appLog.i("TvChannel", "play archive ${current.id} ${item.name}")
        // The archive request carries the item's own stream URL along with the channel's name and
        // image.
        requestStore.set(PlaybackRequest.Archive(current.name, item.id, item.name, item.streamUrl, current.imageUrl))
        return true
    }
}
