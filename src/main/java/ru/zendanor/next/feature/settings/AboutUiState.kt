/*
 * State for the about screen; it starts in loading mode before device info arrives.
 */
package ru.zendanor.next.feature.settings

import ru.zendanor.next.core.diagnostics.DeviceInfo

data class AboutUiState(
    val info: DeviceInfo? = null,
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val message: String? = null,
)
