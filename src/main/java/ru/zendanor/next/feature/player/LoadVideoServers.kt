/*
 * Fetches the video server list through viewModel.sources when invoked.
 */
package ru.zendanor.next.feature.player

internal class LoadVideoServers(
    private val viewModel: PlayerViewModel,
) {
    suspend operator fun invoke() = viewModel.sources.videoServers()
}
