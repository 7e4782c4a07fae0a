/*
 * Immutable snapshot of the screen: the discovered servers, the entries of the open folder with
 * its title and server, and the loading and error status.
 */
package ru.zendanor.next.feature.videoservers

import ru.zendanor.next.core.dlna.DlnaEntry
import ru.zendanor.next.core.dlna.DlnaServer

data class VideoServersUiState(
    val servers: List<DlnaServer> = emptyList(),
    val entries: List<DlnaEntry> = emptyList(),
    val title: String = "Видео сервера",
    val server: DlnaServer? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
