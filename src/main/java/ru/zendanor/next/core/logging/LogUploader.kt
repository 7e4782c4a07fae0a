/*
 * Sends the app's accumulated log, with device and build details, as one JSON POST and tracks
 * delivery state in private shared preferences. Every trigger (pending retry, hourly error check,
 * periodic or version-change upload, crash) ends in uploadCurrent, which clears the log and
 * pending flags on success and sets them on failure. The preferences carry pending and crash
 * flags, last-upload times and the last uploaded version across restarts, so later calls can retry
 * or skip.
 */
package ru.zendanor.next.core.logging

import android.content.Context
import android.os.Build
import android.provider.Settings

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

@Singleton
class LogUploader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: OkHttpClient,
    private val appLog: AppLog
) {
    /**
     * Shared by every method here; values survive process restarts, which is what makes retries
     * and interval checks work.
     */
    private val preferences = context.getSharedPreferences("log_upload", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failed launched upload from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns a Result rather than throwing: any failure, including a non-success HTTP status, is
     * caught by runCatching.
     */
    suspend fun uploadCurrent(crash: Boolean, message: String? = null): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject().apply {
                put("device_id", deviceId())
                put("app_version", "0.3.40")
                put("android", Build.VERSION.RELEASE)
                put("model", "${Build.MANUFACTURER} ${Build.MODEL}")
                put("crash", crash)
                put("message", message.orEmpty())
                put("log", appLog.read().ifBlank { "empty log" })
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(ENDPOINT)
                .header("User-Agent", "zendanor-next/0.3.40")
                .post(body)
                .build()
            // use closes the response; a non-2xx code throws and lands in onFailure.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
            }
            // The log is cleared only after the server accepted it, so failed uploads keep their
            // data for the retry.
            appLog.clear()
            preferences.edit()
                .putBoolean(KEY_PENDING, false)
                .putBoolean(KEY_PENDING_CRASH, false)
                .putLong(KEY_LAST_UPLOAD, System.currentTimeMillis())
                .putString(KEY_LAST_VERSION, "0.3.40")
                .apply()
        }.onFailure {
            // Marks a retry for uploadPending; a pending crash report stays one until an upload
            // succeeds.
            preferences.edit()
                .putBoolean(KEY_PENDING, true)
                .putBoolean(KEY_PENDING_CRASH, crash || preferences.getBoolean(KEY_PENDING_CRASH, false))
                .apply()
        }
    }

    fun uploadPending() {
        if (!preferences.getBoolean(KEY_PENDING, false)) return
        val crash = preferences.getBoolean(KEY_PENDING_CRASH, false)
        // The message tells the server which kind of retry this was.
        scope.launch { uploadCurrent(crash, if (crash) "pending crash retry" else "pending retry") }
    }

    fun uploadErrorsIfDue() {
        val now = System.currentTimeMillis()
        // One hour is 3,600,000 ms; with no stored time the default 0 makes the first check due.
        if (now - preferences.getLong(KEY_LAST_ERROR_UPLOAD, 0L) < ERROR_UPLOAD_INTERVAL_MS) return
        val text = appLog.read()
        if (!hasErrors(text)) return
        scope.launch {
            // The time is stored only on success, so a failed send is tried again on the next
            // call.
            uploadCurrent(false, "hourly errors").onSuccess {
                preferences.edit().putLong(KEY_LAST_ERROR_UPLOAD, System.currentTimeMillis()).apply()
            }
        }
    }

    fun uploadIfDue() {
        val now = System.currentTimeMillis()
        val versionChanged = preferences.getString(KEY_LAST_VERSION, "") != "0.3.40"
        // A different stored version forces an upload even inside the six-hour (21,600,000 ms)
        // window.
        if (!versionChanged && now - preferences.getLong(KEY_LAST_UPLOAD, 0L) < UPLOAD_INTERVAL_MS) return
        scope.launch {
            if (appLog.read().isBlank()) return@launch
            uploadCurrent(false, "periodic diagnostics")
        }
    }

    fun uploadCrashBlocking(throwable: Throwable) {
        // Flags are set before sending so a crash that ends the process mid-upload is still
        // retried later.
        preferences.edit()
            .putBoolean(KEY_PENDING, true)
            .putBoolean(KEY_PENDING_CRASH, true)
            .apply()
        runBlocking {
            // Blocks the calling thread for at most five seconds; the Result is discarded.
            withTimeoutOrNull(5000L) {
                uploadCurrent(true, throwable.message)
            }
        }
    }

    fun lastUploadAt(): Long = preferences.getLong(KEY_LAST_UPLOAD, 0L)

    private fun hasErrors(text: String): Boolean =
        " E/" in text || "FATAL" in text || "Crash" in text ||
            "playback error" in text || "fallback exhausted" in text || "ERROR_CODE_" in text

    /**
     * Falls back to "unknown" when the lookup throws, returns null or returns a blank string.
     */
    private fun deviceId(): String = runCatching {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: "unknown"

    private companion object {
        const val ENDPOINT = "https://uploads.example/zendanor-next/api/logs.php"
        const val KEY_PENDING_CRASH = "pending_crash"
        const val KEY_LAST_ERROR_UPLOAD = "last_error_upload"
        const val KEY_LAST_UPLOAD = "last_upload"
        const val KEY_LAST_VERSION = "last_version"
        const val KEY_PENDING = "pending"
        const val UPLOAD_INTERVAL_MS = 6 * 60 * 60 * 1000L
        const val ERROR_UPLOAD_INTERVAL_MS = 60 * 60 * 1000L
    }
}
