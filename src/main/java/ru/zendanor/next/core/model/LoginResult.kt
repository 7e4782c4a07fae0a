/*
 * Result of a login attempt: a session on success, or a failure message.
 */
package ru.zendanor.next.core.model

sealed class LoginResult {
    data class Success(val session: AuthSession) : LoginResult()
    data class Failure(val message: String) : LoginResult()
}
