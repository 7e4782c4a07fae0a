/*
 * State of the sign-in screen: the typed credentials, the loading flag and error text, the TV
 * packet status and its loading flag, whether the network-subscriber login is offered, and the
 * social providers (empty until they load).
 */
package ru.zendanor.next.feature.auth

import ru.zendanor.next.core.model.SocialProvider

data class AuthUiState(
    val login: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val packetStatus: String? = null,
    val packetLoading: Boolean = false,
    val networkSubscriberAvailable: Boolean = false,
    val socialProviders: List<SocialProvider> = emptyList(),
)
