/*
 * Downloads the server's message list and reports read messages back to it. fetch parses the JSON
 * with Gson, drops incomplete or expired messages and wraps any failure in a Result. reportRead
 * posts a JSON body on Dispatchers.IO, because execute blocks, and it never throws either.
 */
package ru.zendanor.next.core.messages

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.google.gson.Gson

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import ru.zendanor.next.core.network.HttpClient

@Singleton
class MessageRepository @Inject constructor(
    private val http: HttpClient,
    private val client: OkHttpClient,
    @ApplicationContext private val context: Context,
) {
    private val gson = Gson()

    /**
     * Network and parsing errors both become a failed Result rather than an exception.
     */
    suspend fun fetch(): Result<List<ImportantMessage>> = runCatching {
        val body = http.get(URL)
        val parsed = gson.fromJson(body, MessagesResponse::class.java)
        // Seconds since the epoch, the unit that publishedAt is compared in.
        val now = System.currentTimeMillis() / 1000L
        // A message is kept only if its id, title and body are non-blank and it has not expired.
        // Lifetime is clamped to 1..4 days, so lifetimeDays 10 expires at publishedAt + 345600 and
        // lifetimeDays 0 at publishedAt + 86400.
        parsed.messages.filter { m ->
            !m.id.isNullOrBlank() && !m.title.isNullOrBlank() && !m.body.isNullOrBlank() &&
                now < m.publishedAt + m.lifetimeDays.coerceIn(1, 4) * DAY_SECONDS
        }
    }

    /**
     * Сообщаем серверу, что сообщение прочитано. Ошибка не бросается, а возвращается в [Result].
     */
    suspend fun reportRead(messageId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing or blank ANDROID_ID is sent as "unknown".
            val deviceId = Settings.Secure
                .getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                .orEmpty()
                .ifBlank { "unknown" }
            val json = gson.toJson(
                mapOf(
                    "message_id" to messageId,
                    "device_id" to deviceId,
                    "app_version" to "0.3.40",
                    "model" to Build.MODEL,
                )
            )
            val req = Request.Builder()
                .url("https://messages.example/zendanor-next/api/messages.php")
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            // The response is closed without being read, so only a thrown error, not the HTTP
            // status, makes the Result a failure.
            client.newCall(req).execute().close()
        }
    }

    private companion object {
        const val URL = "https://messages.example/zendanor-next/messages.json"
        const val DAY_SECONDS = 86_400L
    }
}
