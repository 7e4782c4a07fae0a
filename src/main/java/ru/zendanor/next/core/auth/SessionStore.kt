/*
 * Keeps the signed-in session across app starts.
 */
package ru.zendanor.next.core.auth

import ru.zendanor.next.core.model.AuthSession

interface SessionStore {
    fun load(): AuthSession?
    fun save(session: AuthSession)
    fun clear()
}
