/*
 * Loads one catalog item's detail screen from navigation arguments and turns user picks into
 * playback requests. On creation, one coroutine fetches seasons, episodes, resume progress and
 * details, then publishes a single DetailUiState through state. Switching season refetches only
 * that season's episodes. The play methods read the current state to build the request they store.
 */
package ru.zendanor.next.feature.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.player.resume.ResumePolicy
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.player.session.PlaybackSource

class DetailViewModel @Inject constructor(
    private val repo: CatalogRepository,
    private val selectionStore: ContentSelectionStore,
    private val requestStore: PlaybackRequestStore,
    private val progressStore: PlaybackProgressStore,
    private val library: LibraryRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val id = savedStateHandle.get<String>("id") ?: ""
    private val routeTitle = savedStateHandle.get<String>("title") ?: ""
    private val section = Section.fromApiName(savedStateHandle.get<String>("section") ?: Section.SERIES.apiName)
    /**
     * Cached summary from the list screen, used as a fallback for the title, description and
     * image.
     */
    private val selected = selectionStore.get(id)
    private val title = routeTitle.ifBlank { selected?.title.orEmpty() }
    /**
     * Title and section are set before loading, so the header can show while data arrives.
     */
    private val _state = MutableStateFlow(DetailUiState(title = title, section = section))
    val state: StateFlow<DetailUiState> = _state

    init { load() }

    fun load() {
        if (id.isBlank()) {
            _state.value = _state.value.copy(error = "Не найден идентификатор")
            return
        }
        // Keeps a second call from starting a parallel load while one is running.
        if (_state.value.isLoading) return
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // A failed seasons call gives an empty list, so the series then shows no episodes.
            val seasons = if (section == Section.MOVIE) emptyList() else repo.seasons(id).getOrElse { emptyList() }
            // Movies keep their episodes under the empty key, series under each season id
            val byId = if (section == Section.MOVIE) mapOf("" to repo.episodesFor(id, section).getOrElse { emptyList() })
            else seasons.associate { it.id to repo.episodes(it.id).getOrElse { emptyList() } }
            val firstSeason = seasons.firstOrNull()?.id.orEmpty()
            val allEpisodes = byId.values.flatten()
            // Resume from the library history first, then from locally stored progress
            val sqliteResume = library.latestHistoryFor(id)?.takeIf { !it.completed && it.positionMs > ResumePolicy.MIN_RESUME_MS }
            val resumeEpisode = sqliteResume?.let { stored -> allEpisodes.firstOrNull { it.id == stored.episodeId } }
                ?: allEpisodes.firstOrNull { progressStore.positionMs(it.id) > ResumePolicy.MIN_RESUME_MS && !progressStore.isCompleted(it.id) }
            // Picks the season whose episodes contain the resume episode. A blank key or no match
            // falls back to the first season.
            val resumeSeason = byId.entries.firstOrNull { (_, episodes) -> episodes.any { it.id == resumeEpisode?.id } }?.key?.takeIf { it.isNotBlank() } ?: firstSeason
            val episodes = if (section == Section.MOVIE) byId[""] ?: emptyList() else byId[resumeSeason] ?: emptyList()
            // A failed details call yields null. The error message appears only when both episodes
            // and details are missing.
            val details = repo.details(id, title, selected?.description.orEmpty(), selected?.imageUrl).getOrNull()
            _state.value = DetailUiState(
                title = title.ifBlank { details?.title.orEmpty() },
                section = section,
                details = details,
                seasons = seasons,
                episodes = episodes,
                selectedSeasonId = if (section == Section.MOVIE) null else resumeSeason,
                resumeEpisodeId = resumeEpisode?.id,
                isLoading = false,
                error = if (episodes.isEmpty() && details == null) "Не удалось загрузить информацию" else null,
            )
        }
    }

    /**
     * Plays the resume episode if it is in the list now shown, otherwise the first episode. It
     * does nothing when the list is empty.
     */
    fun playDefault() {
        val current = _state.value
        current.episodes.firstOrNull { it.id == current.resumeEpisodeId }?.let(::play)
            ?: current.episodes.firstOrNull()?.let(::play)
    }

    fun play(episode: Episode) {
        // The image comes from the cached selection, and the description comes from the loaded
        // details.
        requestStore.set(PlaybackRequest.Content(id, _state.value.section, _state.value.title, selected?.imageUrl, _state.value.details?.description.orEmpty(), episode.id, PlaybackSource.CATALOG))
    }

    fun selectSeason(seasonId: String) {
        _state.value = _state.value.copy(selectedSeasonId = seasonId)
        // The selection changes at once, and the episodes are replaced when the fetch returns, if
        // that season is still selected. A failed fetch gives an empty list.
        viewModelScope.launch {
            val episodes = repo.episodes(seasonId).getOrElse { emptyList() }
            if (_state.value.selectedSeasonId == seasonId) _state.value = _state.value.copy(episodes = episodes)
        }
    }

    private suspend fun loadEpisodes(seasonId: String?): List<Episode> =
        if (seasonId != null) repo.episodes(seasonId).getOrElse { emptyList() }
        else repo.episodesFor(id, section).getOrElse { emptyList() }
}
