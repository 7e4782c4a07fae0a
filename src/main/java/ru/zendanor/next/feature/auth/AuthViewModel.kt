/*
 * Drives the sign-in screen. It keeps the typed credentials, loading flags, error text and
 * subscription status in one AuthUiState flow, and passes each sign-in action to AuthManager.
 * Password and social logins run in coroutines and, on success, go on to loadPacket to fetch the
 * subscription status. Guest and subscriber logins act only through AuthManager. Construction at
 * once starts two background lookups, for social providers and subscriber availability, whose
 * results land in the same state later.
 */
package ru.zendanor.next.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.LoginResult

class AuthViewModel @Inject constructor(
    private val auth: AuthManager,
    private val appLog: AppLog,
) : ViewModel() {
    /**
     * This is AuthManager's own flow, passed through unchanged, so guest and subscriber logins
     * show up here even though they change nothing in _state beyond clearing the error.
     */
    val session: StateFlow<AuthSession?> = auth.session

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state

    init {
        loadSocialProviders()
        probeNetwork()
    }

    fun onLoginChange(value: String) {
        _state.update { it.copy(login = value, error = null) }
    }

    fun onPasswordChange(value: String) {
        _state.update { it.copy(password = value, error = null) }
    }

    fun login() {
        // While a password login is in flight, further calls are ignored. The login name is
        // trimmed but the password is sent exactly as typed.
        if (_state.value.isLoading) return
        val login = _state.value.login.trim()
        val password = _state.value.password
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = auth.login(login, password)) {
                is LoginResult.Success -> {
                    appLog.i("Auth", "login success: ${result.session.type}")
                    // The password is wiped only on success; after a failure it stays in the field
                    // for another try.
                    _state.update { it.copy(isLoading = false, password = "", error = null) }
                    loadPacket()
                }

                is LoginResult.Failure -> {
                    appLog.w("Auth", "login failed: ${result.message}")
                    _state.update { it.copy(isLoading = false, error = result.message) }
                }
            }
        }
    }

    fun loginAsGuest() {
        auth.loginAsGuest()
        appLog.i("Auth", "guest login")
        _state.update { it.copy(error = null) }
    }

    fun loginAsNetworkSubscriber() {
        auth.loginAsNetworkSubscriber()
        appLog.i("Auth", "network subscriber login")
        _state.update { it.copy(error = null) }
    }

    fun completeSocial(hash: String) {
        // Unlike login, this does not check isLoading first.
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = auth.completeSocial(hash)) {
                is LoginResult.Success -> {
                    appLog.i("Auth", "social login success: ${result.session.type}")
                    _state.update { it.copy(isLoading = false) }
                    loadPacket()
                }

                is LoginResult.Failure -> {
                    appLog.w("Auth", "social login failed: ${result.message}")
                    _state.update { it.copy(isLoading = false, error = result.message) }
                }
            }
        }
    }

    fun logout() {
        auth.logout()
        // Clearing packetStatus as well means a later sign-in does not show the previous account's
        // status; a status request still running is dropped, so a later sign-in loads its own.
        _state.update { it.copy(login = "", password = "", error = null, packetStatus = null, packetLoading = false) }
    }

    fun loadPacket() {
        if (_state.value.packetLoading) return
        // With no session nothing happens. A session without TV access gets a fixed message and
        // makes no request.
        val session = auth.session.value ?: return
        if (!session.hasTvAccess) {
            _state.update { it.copy(packetStatus = "Нет ТВ-доступа") }
            return
        }
        // The flag is set before launching, so a call made while the request runs returns at the
        // first check. Both success and failure clear it.
        _state.update { it.copy(packetLoading = true) }
        viewModelScope.launch {
            auth.packetStatus()
                .onSuccess { status -> if (auth.session.value == session) _state.update { it.copy(packetLoading = false, packetStatus = status) } }
                .onFailure { if (auth.session.value == session) _state.update { it.copy(packetLoading = false, packetStatus = "Не удалось получить статус") } }
        }
    }

    private fun probeNetwork() {
        viewModelScope.launch {
            val available = auth.networkSubscriberAvailable()
            appLog.i("Auth", "network subscriber available: $available")
            _state.update { it.copy(networkSubscriberAvailable = available) }
        }
    }

    private fun loadSocialProviders() {
        viewModelScope.launch {
            // Failures are dropped, leaving socialProviders at its AuthUiState default.
            auth.socialProviders().onSuccess { providers ->
                _state.update { it.copy(socialProviders = providers) }
            }
        }
    }
}
