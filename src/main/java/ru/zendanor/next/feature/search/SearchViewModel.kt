/*
 * Keeps the state of a search screen: the query, section and genre inputs live in separate flows
 * and are mirrored into a single SearchUiState. The init block loads history and genres, then
 * combines the debounced query with section and genre. Each change reruns performSearch, and
 * collectLatest cancels any search still running. submit records the current query in history, and
 * retry reruns the search with the current inputs.
 */
package ru.zendanor.next.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.search.SearchRepository

@OptIn(FlowPreview::class)
class SearchViewModel @Inject constructor(
    private val repo: SearchRepository,
) : ViewModel() {
    /**
     * Only this flow is debounced; a section or genre change starts a search at once.
     */
    private val query = MutableStateFlow("")
    private val section = MutableStateFlow<Section?>(null)
    private val genre = MutableStateFlow<String?>(null)
    private val _state = MutableStateFlow(SearchUiState())
    val state: MutableStateFlow<SearchUiState> = _state
    private var retryJob: Job? = null

    init {
        viewModelScope.launch { _state.update { it.copy(history = repo.history()) } }
        viewModelScope.launch {
            repo.genres().onSuccess { values -> _state.update { it.copy(genres = values) } }
        }
        viewModelScope.launch {
            // distinctUntilChanged sits after debounce, so it compares settled values: typing
            // "abc" and deleting back to "ab" within 300 ms emits nothing new if "ab" was last
            // emitted.
            combine(query.debounce(300).distinctUntilChanged(), section, genre) { q, s, g -> Triple(q, s, g) }
                .collectLatest { (q, s, g) -> retryJob?.cancelAndJoin(); performSearch(q, s, g) }
        }
    }

    fun onQueryChange(value: String) {
        query.value = value
        // The visible query and error update at once, ahead of the debounced search.
        _state.update { it.copy(query = value, error = null) }
    }

    fun selectSection(value: Section?) {
        section.value = value
        _state.update { it.copy(selectedSection = value) }
    }

    fun selectGenre(genreId: String?) {
        genre.value = genreId
        _state.update { it.copy(selectedGenreId = genreId) }
    }

    fun submit() {
        viewModelScope.launch {
            repo.record(query.value)
            // History is reloaded after recording, so the state matches what the repository
            // stores.
            _state.update { it.copy(history = repo.history()) }
        }
    }

    fun selectHistory(value: String) {
        // onQueryChange runs first so that submit records the chosen entry.
        onQueryChange(value)
        submit()
    }

    fun retry() {
        // Runs outside the combined flow, so it skips the debounce; the flow's next search cancels
        // it, so it cannot overwrite newer results.
        retryJob = viewModelScope.launch { performSearch(query.value, section.value, genre.value) }
    }

    fun clearHistory() {
        viewModelScope.launch {
            repo.clearHistory()
            _state.update { it.copy(history = emptyList()) }
        }
    }

    private suspend fun performSearch(value: String, selected: Section?, selectedGenre: String?) {
        // A blank or whitespace query clears the results and loads suggestions for an empty
        // prefix, with hasSearched false because no search ran.
        if (value.isBlank()) {
            _state.update { it.copy(groups = emptyMap(), suggestions = repo.suggestions(""), isLoading = false, hasSearched = false, error = null) }
            return
        }
        _state.update { it.copy(isLoading = true, error = null) }
        runCatching { repo.search(value, selected, selectedGenre) }
            .onSuccess { result ->
                val suggestions = repo.suggestions(value)
                _state.update { state ->
                    state.copy(
                        groups = result.items.groupBy { it.section },
                        suggestions = suggestions,
                        isLoading = false,
                        hasSearched = true,
                        error = null,
                    )
                }
            }
            .onFailure {
                // Earlier results stay in groups; only isLoading, hasSearched and error change.
                _state.update { it.copy(isLoading = false, hasSearched = true, error = "Не удалось выполнить поиск") }
            }
    }
}
