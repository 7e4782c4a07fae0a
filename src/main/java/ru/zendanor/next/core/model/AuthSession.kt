/*
 * Derives subscriber status, TV access and a display title from a session's login credentials.
 */
package ru.zendanor.next.core.model

data class AuthSession(
    val type: AuthType,
    val login: String = "",
    val hash: String = "",
    val tvHash: String = "",
    val displayName: String = ""
) {
    val isNetworkSubscriber: Boolean
        get() = type == AuthType.KRASLAN && tvHash.isBlank() && login.isBlank()

    /**
     * Guest and Unknown never qualify; other types need a tvHash or network-subscriber status.
     */
    val hasTvAccess: Boolean
        get() = type != AuthType.GUEST && type != AuthType.UNKNOWN && (tvHash.isNotBlank() || isNetworkSubscriber)

    /**
     * A blank displayName falls back to login, then to the type's displayName.
     */
    val title: String
        get() = displayName.ifBlank { login }.ifBlank { type.displayName }
}
