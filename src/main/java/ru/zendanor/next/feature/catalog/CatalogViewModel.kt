/*
 * Holds the catalog screen's current section, starting from the route's "section" argument, and
 * pages that section's listing through CatalogRepository. Choosing another section restarts paging
 * from the first page.
 */
package ru.zendanor.next.feature.catalog

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section

@OptIn(ExperimentalCoroutinesApi::class)
class CatalogViewModel @Inject constructor(
    private val repo: CatalogRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val _section = MutableStateFlow(
        Section.fromApiName(savedStateHandle.get<String>("section") ?: Section.SERIES.apiName),
    )
    val section: StateFlow<Section> = _section

    /** A new pager per section; pages are numbered from 1. */
    val items: Flow<PagingData<ContentItem>> = _section
        .flatMapLatest { current -> Pager(PagingConfig(pageSize = 10)) { CatalogPagingSource(repo, current) }.flow }
        .cachedIn(viewModelScope)

    fun selectSection(section: Section) {
        _section.value = section
    }
}

/**
 * Loads page after page of one section; an empty page ends the listing, a failed one shows as a
 * load error.
 */
private class CatalogPagingSource(
    private val repo: CatalogRepository,
    private val section: Section,
) : PagingSource<Int, ContentItem>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContentItem> {
        val page = params.key ?: 1
        return repo.catalog(section, page).fold(
            onSuccess = { items -> LoadResult.Page(items, prevKey = null, nextKey = if (items.isEmpty()) null else page + 1) },
            onFailure = { LoadResult.Error(it) },
        )
    }

    override fun getRefreshKey(state: PagingState<Int, ContentItem>): Int? = null
}
