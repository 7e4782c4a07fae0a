/*
 * Loads catalog items for one letter, either from a single section or merged from all sections,
 * and exposes them as AlphabetUiState. init runs the first load; selectLetter runs later ones and
 * is refused while isLoading is set.
 */
package ru.zendanor.next.feature.alphabet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.model.Section

class AlphabetViewModel @Inject constructor(
    private val repository: CatalogRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * A missing argument counts as "all", which gives a null section and the merged view.
     */
    private val sectionKey: String = savedStateHandle.get<String>("section") ?: "all"
    private val initialLetter: String = savedStateHandle.get<String>("letter") ?: "А"
    private val section: Section? = if (sectionKey == "all") null else Section.fromApiName(sectionKey)

    private val _state = MutableStateFlow(
        AlphabetUiState(section = section, allSections = section == null, letter = initialLetter),
    )
    val state: StateFlow<AlphabetUiState> = _state

    init {
        load(initialLetter)
    }

    fun selectLetter(letter: String) {
        // Only one load runs at a time, so results cannot arrive out of order.
        if (_state.value.isLoading) return
        load(letter)
    }

    private fun load(letter: String) {
        // Old items stay visible until the new result replaces them.
        _state.value = _state.value.copy(letter = letter, isLoading = true, error = null)
        viewModelScope.launch {
            val result = if (section != null) {
                repository.byLetter(section, letter)
            } else {
                // "Все разделы": грузим букву по всем разделам и объединяем;
                // раздел, который не загрузился, даёт пустой список.
                val lists = Section.entries.map { candidate ->
                    async {
                        repository.byLetter(candidate, letter).getOrDefault(emptyList())
                    }
                }.awaitAll()
                Result.success(lists.flatten())
            }
            result.onSuccess {
                // Titles sort without regard to case; in the merged view, items from different
                // sections interleave.
                _state.value = _state.value.copy(items = it.sortedBy { item -> item.title.lowercase() }, isLoading = false)
            }.onFailure {
                // Reachable only with a single section, since the merged path always succeeds.
                _state.value = _state.value.copy(isLoading = false, error = "Не удалось загрузить букву $letter")
            }
        }
    }
}
