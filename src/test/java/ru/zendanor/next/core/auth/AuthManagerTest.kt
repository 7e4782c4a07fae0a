/*
 * Drives AuthManager through the CoreGraph HttpClient. It covers password login,
 * network-subscriber and guest sign-in, social sign-in, packet status and logout. Persistence is
 * checked by loading from a freshly provided session store rather than from the manager itself.
 */
package ru.zendanor.next.core.auth

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.AuthType
import ru.zendanor.next.core.model.LoginResult
import ru.zendanor.next.di.AuthModule

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AuthManagerTest {
    private val g = CoreGraph()

    @Test
    fun signsInWithLoginAndPasswordAsSubscriberOrGuest() = runBlocking {
        val session = (g.auth.login("ivan", "ivan123") as LoginResult.Success).session
        assertEquals(AuthSession(AuthType.ZENDANOR, "ivan", "zh-ivan-01", "tv-ivan-01", "ivan"), session)
        // A new session store over the same context loads the saved session, so login must write
        // it to storage.
        assertEquals(session, AuthModule.provideSessionStore(g.context).load())
        // A wrong password returns a Failure that carries the user-facing message; it does not
        // throw.
        assertEquals(LoginResult.Failure("Ошибка авторизации. Проверьте логин и пароль"), g.auth.login("ivan", "wrong"))
        assertTrue(g.auth.networkSubscriberAvailable())
        assertTrue(g.auth.loginAsNetworkSubscriber().isNetworkSubscriber)
        assertEquals(AuthType.GUEST, g.auth.loginAsGuest().type)
    }

    @Test
    fun socialSignInReadsUserInfoThenPacketStatusAndSignOut() = runBlocking {
        assertEquals(listOf("ВКонтакте", "Одноклассники"), g.auth.socialProviders().getOrThrow().map { it.title })
        // The argument is the hash. The name fields of the resulting session come from the user
        // info returned for that hash.
        val session = (g.auth.completeSocial("zh-ivan-01") as LoginResult.Success).session
        assertEquals(AuthSession(AuthType.SOCIAL, "Иван Петров", "zh-ivan-01", "tv-ivan-01", "Иван Петров"), session)
        assertEquals("Пакет «Базовый», активен до 31.12.2030", g.auth.packetStatus().getOrThrow())
        // logout clears both the in-memory session flow and the stored copy, as the two checks
        // below show.
        g.auth.logout()
        assertNull(g.auth.session.value)
        assertNull(AuthModule.provideSessionStore(g.context).load())
    }
}
