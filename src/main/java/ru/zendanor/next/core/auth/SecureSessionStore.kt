/*
 * SessionStore over the app's private preferences: every AuthSession field is kept under its own
 * key, and a missing or unknown type reads as no session.
 */
package ru.zendanor.next.core.auth

import android.content.Context
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.AuthType

class SecureSessionStore(context: Context) : SessionStore {
    /**
     * The whole preference file holds only the session keys, because clear() wipes the entire
     * file.
     */
    private val preferences = context.getSharedPreferences("zendanor_session", Context.MODE_PRIVATE)

    override fun load(): AuthSession? {
        // The stored name must match an AuthType entry exactly; a missing or unmatched name makes
        // the whole session read as absent, even if the other keys are still set.
        val type = preferences.getString(KEY_TYPE, null)?.let { name -> AuthType.entries.firstOrNull { it.name == name } }
            ?: return null
        // The other fields default to an empty string when their key is missing.
        return AuthSession(
            type = type,
            login = preferences.getString(KEY_LOGIN, "").orEmpty(),
            hash = preferences.getString(KEY_HASH, "").orEmpty(),
            tvHash = preferences.getString(KEY_TV_HASH, "").orEmpty(),
            displayName = preferences.getString(KEY_DISPLAY_NAME, "").orEmpty(),
        )
    }

    override fun save(session: AuthSession) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // load right afterwards already sees the new session.
        preferences.edit()
            .putString(KEY_TYPE, session.type.name)
            .putString(KEY_LOGIN, session.login)
            .putString(KEY_HASH, session.hash)
            .putString(KEY_TV_HASH, session.tvHash)
            .putString(KEY_DISPLAY_NAME, session.displayName)
            .apply()
    }

    /**
     * Every key in the file is removed, not only the five session keys.
     */
    override fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val KEY_TYPE = "type"
        const val KEY_LOGIN = "login"
        const val KEY_HASH = "hash"
        const val KEY_TV_HASH = "tv_hash"
        const val KEY_DISPLAY_NAME = "display_name"
    }
}
