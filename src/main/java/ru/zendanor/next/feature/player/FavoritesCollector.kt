/*
 * Copies each emitted favorites list into the view model state as a set of keys. Duplicate keys
 * collapse to one, and an empty list clears the set.
 */
package ru.zendanor.next.feature.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import ru.zendanor.next.core.dlna.DlnaFavorite

internal class FavoritesCollector(
    private val viewModel: PlayerViewModel,
) : FlowCollector<List<DlnaFavorite>> {
    override suspend fun emit(favorites: List<DlnaFavorite>) {
        val keys = favorites.mapTo(mutableSetOf()) { it.key }
        viewModel._state.update { it.copy(dlnaFavoriteKeys = keys) }
    }
}
