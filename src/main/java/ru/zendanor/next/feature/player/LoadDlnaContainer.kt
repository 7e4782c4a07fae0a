/*
 * Browses one container of a DLNA server by id, the same call LoadDlnaRoot makes with "0".
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.dlna.DlnaServer

internal class LoadDlnaContainer(
    private val viewModel: PlayerViewModel,
    private val server: DlnaServer,
    private val id: String,
) {
    suspend operator fun invoke() = viewModel.sources.browseDlna(server, id)
}
