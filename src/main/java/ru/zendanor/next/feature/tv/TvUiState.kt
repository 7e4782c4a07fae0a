/*
 * Holds the state of the TV channel list screen: access flags, channels, programs keyed by string
 * with failed keys, loading, error and message.
 */
package ru.zendanor.next.feature.tv

import ru.zendanor.next.core.tv.TvChannel
import ru.zendanor.next.core.tv.TvProgram

data class TvUiState(
    val isLoggedIn: Boolean = false,
    val hasTvAccess: Boolean = false,
    val channels: List<TvChannel> = emptyList(),
    val programs: Map<String, TvProgram> = emptyMap(),
    val programErrors: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
