/*
 * Drives the about screen by collecting device info on creation or reload and uploading the
 * current logs on request. Results are published through one state flow that the screen observes.
 * Every change goes through update with copy, so an action rewrites only its own fields and leaves
 * the others intact.
 */
package ru.zendanor.next.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zendanor.next.core.diagnostics.DeviceInfoProvider
import ru.zendanor.next.core.logging.LogUploader

class AboutViewModel @Inject constructor(
    private val deviceInfoProvider: DeviceInfoProvider,
    private val logUploader: LogUploader,
) : ViewModel() {

    private val _state = MutableStateFlow(AboutUiState())
    val state: StateFlow<AboutUiState> = _state

    init {
        load()
    }

    fun load() {
        // The flag is set before launching, so a reload shows loading until collect returns.
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            _state.update { it.copy(info = deviceInfoProvider.collect(), isLoading = false) }
        }
    }

    fun sendLogs() {
        // Returns early while an upload is still running, so repeated taps don't start a second
        // one.
        if (_state.value.isSending) return
        _state.update { it.copy(isSending = true, message = null) }
        viewModelScope.launch {
            // Both outcomes clear isSending and set a message; on failure the message includes the
            // error's own text.
            logUploader.uploadCurrent(crash = false, message = "about screen").fold(
                onSuccess = {
                    _state.update { s -> s.copy(isSending = false, message = "Логи отправлены") }
                },
                onFailure = { error ->
                    _state.update { s -> s.copy(isSending = false, message = "Не отправлено: ${error.message}") }
                },
            )
        }
    }

    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }
}
