/*
 * Holds the update screen state: the check and download flags, the found update (null if none),
 * progress, message and reinstall mode.
 */
package ru.zendanor.next.feature.settings

import ru.zendanor.next.core.update.UpdateInfo

data class UpdateUiState(
    val isChecking: Boolean = false,
    val info: UpdateInfo? = null,
    val isDownloading: Boolean = false,
    val downloadProgress: Int = 0,
    val error: String? = null,
    val differentBuild: Boolean = false,
)
