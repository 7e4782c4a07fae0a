/*
 * Checks how HttpClient maps failures to AppError and when it falls back from HTTPS. A 404 becomes
 * NotFound and other failures become Network. With a hostname verifier that rejects every host,
 * TLS fails, and only a listed host is retried over plain HTTP.
 */
package ru.zendanor.next.core.network

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.di.AuthModule
import ru.zendanor.next.di.NetworkModule

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class HttpClientTest {
    private val g = CoreGraph()

    @Test
    fun notFoundAndOtherStatusesBecomeAppErrors() = runBlocking {
        assertEquals(AppError.NotFound, g.tv.program("999").exceptionOrNull())
        // An unknown hash is not a 404, so the call maps to the generic Network error.
        assertEquals(AppError.Network, AuthModule.provideAuthApi(g.http).packetStatus("nope").exceptionOrNull())
    }

    @Test
    fun onlyListedHostsRetryOverHttpWhenTlsFails() = runBlocking {
        // A verifier that rejects every host makes each HTTPS handshake fail.
        val strict = NetworkModule.provideHttpClient(g.okHttp.newBuilder().hostnameVerifier { _, _ -> false }.build(), g.appLog)
        // The image host is on the fallback list, so the retry over HTTP returns a body.
        assertTrue(strict.get("https://image.media.example/logos/101.png").isNotEmpty())
        // The API host is not listed, so the TLS failure is thrown as AppError.Network rather than
        // retried.
        assertEquals(AppError.Network, runCatching { strict.get("https://media.example/public/genres") }.exceptionOrNull())
    }
}
