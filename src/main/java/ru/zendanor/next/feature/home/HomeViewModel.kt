/*
 * Builds a home shelf of at most eight catalog items and publishes it through a StateFlow. Cached
 * items are shown first, and network results replace them. An error is set only when both the
 * cache and the network give nothing. load runs once on construction and can be called again.
 * Calls are ignored while a load is running, also after the cache has been shown.
 */
package ru.zendanor.next.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.model.Section

class HomeViewModel @Inject constructor(
    private val repo: CatalogRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state

    private var loadJob: Job? = null

    init {
        load()
    }

    fun load() {
        if (loadJob?.isActive == true) return
        _state.value = _state.value.copy(isLoading = true, error = null)
        loadJob = viewModelScope.launch {
            // Быстрый рендер: кэш без сети.
            // Первые 2 элемента каждого раздела, чтоб полка была разнообразной.
            val cached = Section.entries.flatMap {
                repo.cachedCatalog(it, page = 1).orEmpty().take(2)
            }.distinctBy { "${it.section}:${it.id}" }.take(8)
            if (cached.isNotEmpty()) {
                _state.value = HomeUiState(popular = cached)
            }
            // Сеть: параллельно по всем разделам, берём топ.
            val popular = Section.entries.map {
                // Each section is fetched in its own coroutine. A failed fetch becomes an empty
                // list, so one failing section only thins the shelf.
                async { repo.catalog(it, page = 1).getOrNull().orEmpty().take(2) }
            }.awaitAll().flatten().distinctBy { "${it.section}:${it.id}" }.take(8)

            // Офлайн/сеть упала: если кэш уже что-то показал — остаётся он,
            // а не голый экран ошибки. Ошибка только если нечего показать вовсе.
            if (popular.isEmpty() && cached.isNotEmpty()) {
                _state.value = HomeUiState(popular = cached)
                return@launch
            }

            _state.value = HomeUiState(
                popular = popular,
                isLoading = false,
                error = if (popular.isEmpty()) "Не удалось загрузить каталог" else null,
            )
        }
    }
}
