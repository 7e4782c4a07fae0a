/*
 * Signs users in by querying two auth backends at once and choosing the session type from which of
 * them returns a hash. It also supports guest, network-subscriber and social logins. Every
 * successful login goes through persist, which writes to the store and then updates the session
 * flow, so the two stay in step. The flow starts from whatever the store holds, and logout clears
 * both.
 */
package ru.zendanor.next.core.auth

import android.webkit.CookieManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.AuthType
import ru.zendanor.next.core.model.LoginResult
import ru.zendanor.next.core.model.SocialProvider
import ru.zendanor.next.core.network.AuthApi
import ru.zendanor.next.core.network.xml.AuthParser

/**
 * Авторизация: проба обоих бэкендов, выбор сессии, сохранение, выход.
 * Авторизован = есть хоть один бэкенд. Вход в zendanor → тип zendanor + оба хэша.
 */
@Singleton
class AuthManager @Inject constructor(
    private val api: AuthApi,
    private val store: SessionStore,
) {
    private val _session = MutableStateFlow<AuthSession?>(store.load())
    val session: StateFlow<AuthSession?> = _session

    suspend fun login(login: String, password: String): LoginResult {
        if (login.isBlank() || password.isBlank()) {
            return LoginResult.Failure("Логин и пароль не должны быть пустыми")
        }
        // Both requests run in parallel, and the scope returns only after both finish, so login
        // waits for the slower backend.
        val (krasRes, tvRes) = coroutineScope {
            val krasAsync = async { api.authZendanor(login, password) }
            val tvAsync = async { api.authTv(login, password) }
            krasAsync.await() to tvAsync.await()
        }
        val krasHash = krasRes.getOrNull()?.let(AuthParser::parseAuthHash)
        val tvHash = tvRes.getOrNull()?.let(AuthParser::parseAuthHash)

        // The zendanor hash takes priority. If only the zendanor call succeeds, the type is
        // ZENDANOR with tvHash set to the empty string. KRASLAN is chosen only when the TV call
        // alone yields a hash.
        val session = when {
            krasHash != null -> AuthSession(
                type = AuthType.ZENDANOR,
                login = login,
                hash = krasHash,
                tvHash = tvHash ?: "",
                displayName = login,
            )
            tvHash != null -> AuthSession(
                type = AuthType.KRASLAN,
                login = login,
                tvHash = tvHash,
                displayName = login,
            )
            else -> {
                // The connection message appears only when both calls failed with
                // AppError.Network. One network error plus a rejected login, or a response that
                // fails to parse, gives the credentials message instead.
                val netDown = krasRes.exceptionOrNull() is AppError.Network &&
                    tvRes.exceptionOrNull() is AppError.Network
                return LoginResult.Failure(
                    if (netDown) "Нет соединения с сервером. Проверьте интернет и попробуйте снова"
                    else "Ошибка авторизации. Проверьте логин и пароль",
                )
            }
        }
        persist(session)
        return LoginResult.Success(session)
    }

    /** Проверка, доступен ли вход как абонент сети. */
    suspend fun networkSubscriberAvailable(): Boolean =
        api.probeNetwork().getOrNull()?.let(AuthParser::isNetworkAvailable) == true

    /**
     * Builds a KRASLAN session with no login and no hashes, without calling
     * networkSubscriberAvailable itself.
     */
    fun loginAsNetworkSubscriber(): AuthSession =
        AuthSession(AuthType.KRASLAN, login = "", displayName = "Абонент сети").also(::persist)

    /** Гость: вход без учётной записи. */
    fun loginAsGuest(): AuthSession =
        AuthSession(AuthType.GUEST, login = "", displayName = "Гость").also(::persist)

    /** Завершение входа через соцсеть по полученному хэшу. */
    suspend fun completeSocial(hash: String): LoginResult {
        if (hash.isBlank()) return LoginResult.Failure("Не удалось получить данные соцсети")
        // A failed user-info request or parse does not stop the login. The session keeps the hash
        // but has an empty name and tvHash, and the display name falls back to "Соцсеть".
        val info = api.userInfo(hash).getOrNull()?.let(AuthParser::parseUserInfo)
        val session = AuthSession(
            type = AuthType.SOCIAL,
            login = info?.name ?: "",
            hash = hash,
            tvHash = info?.tvHash ?: "",
            displayName = info?.name?.takeIf { it.isNotBlank() } ?: "Соцсеть",
        )
        persist(session)
        return LoginResult.Success(session)
    }

    suspend fun socialProviders(): Result<List<SocialProvider>> =
        api.socialProviders().map(AuthParser::parseSocialProviders)

    suspend fun packetStatus(): Result<String> {
        // Sessions without a TV hash, such as network-subscriber ones, fail here before any
        // request is made.
        val tv = _session.value?.tvHash.orEmpty()
        if (tv.isBlank()) return Result.failure(IllegalStateException("Нет ТВ-доступа"))
        return api.packetStatus(tv).map { it.trim().ifBlank { "Нет данных" } }
    }

    /**
     * The store is cleared before the flow is nulled. Cookie removal runs last inside runCatching,
     * so an exception there cannot leave the session half cleared.
     */
    fun logout() {
        store.clear()
        _session.value = null
        // Сбрасываем куки WebView; ошибки игнорируются.
        runCatching {
            val cm = CookieManager.getInstance()
            cm.removeAllCookies(null)
            cm.flush()
        }
    }

    /**
     * The session is saved before it is emitted, so collectors reacting to the new value find it
     * already stored.
     */
    private fun persist(session: AuthSession) {
        store.save(session)
        _session.value = session
    }
}
