/*
 * Loads one favorites section through viewModel.sources, with the section fixed when the loader is
 * built.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.feature.player.sources.FavoriteSection

internal class LoadFavoriteSection(
    private val viewModel: PlayerViewModel,
    private val section: FavoriteSection,
) {
    suspend operator fun invoke() = viewModel.sources.favorites(section)
}
