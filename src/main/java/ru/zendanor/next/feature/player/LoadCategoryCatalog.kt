/*
 * Loads page 1 of a category's catalog. The category's section must be non-null, or the !! throws.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.feature.player.sources.SourceCategory

internal class LoadCategoryCatalog(
    private val viewModel: PlayerViewModel,
    private val category: SourceCategory,
) {
    suspend operator fun invoke() = viewModel.sources.catalog(category.section!!, 1)
}
