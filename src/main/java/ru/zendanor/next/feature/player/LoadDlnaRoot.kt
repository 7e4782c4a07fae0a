/*
 * Browses a DLNA server from its root by passing container id "0" to browseDlna.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.dlna.DlnaServer

internal class LoadDlnaRoot(
    private val viewModel: PlayerViewModel,
    private val server: DlnaServer,
) {
    suspend operator fun invoke() = viewModel.sources.browseDlna(server, "0")
}
