/*
 * Holds the update screen state: the check and download flags, the found update (null if none),
 * progress, message and reinstall mode.
 */
package ru.zendanor.next.feature.settings

import ru.zendanor.next.core.update.UpdateInfo

data class UpdateUiState(
    val isChecking: Boolean = false,
    val update: UpdateInfo? = null,
    val isDownloading: Boolean = false,
    val progress: Int = 0,
    val message: String? = null,
    val isReinstall: Boolean = false,
)
