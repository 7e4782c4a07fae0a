/*
 * Holds the immutable state of one TV channel screen: current program, available days, the chosen
 * day's archive entries, a loading flag and error text.
 */
package ru.zendanor.next.feature.tv

import ru.zendanor.next.core.tv.TvArchiveItem
import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvDay
import ru.zendanor.next.core.tv.TvProgram

data class TvChannelUiState(
    val channel: TvChannel? = null,
    val program: TvProgram? = null,
    val days: List<TvDay> = emptyList(),
    val selectedDay: TvDay? = null,
    val archive: List<TvArchiveItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
