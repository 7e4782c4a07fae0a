/*
 * Wraps sources.tvAll() as a suspend object that takes no arguments.
 */
package ru.zendanor.next.feature.player

internal class LoadTvAll(
    private val viewModel: PlayerViewModel,
) {
    suspend operator fun invoke() = viewModel.sources.tvAll()
}
