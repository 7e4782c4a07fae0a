/*
 * Holds one immutable snapshot of a content detail screen: details, seasons, episodes, selection,
 * resume target, loading flag and error.
 */
package ru.zendanor.next.feature.detail

import ru.zendanor.next.core.model.ContentDetails
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section

/**
 * Every field has a default, so DetailUiState() is an empty, idle state for the SERIES section
 * with nothing loaded or selected.
 */
data class DetailUiState(
    val title: String = "",
    val section: Section = Section.SERIES,
    val details: ContentDetails? = null,
    val seasons: List<Season> = emptyList(),
    val episodes: List<Episode> = emptyList(),
    val selectedSeasonId: String? = null,
    val resumeEpisodeId: String? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
