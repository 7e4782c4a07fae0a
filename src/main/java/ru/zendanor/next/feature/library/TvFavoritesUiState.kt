/*
 * State of the TV favorites screen: a loading flag, the channel list and optional error text.
 */
package ru.zendanor.next.feature.library

import ru.zendanor.next.core.tv.TvChannel

data class TvFavoritesUiState(
    val isLoading: Boolean = false,
    val channels: List<TvChannel> = emptyList(),
    val error: String? = null
)
