/*
 * Uploads the whole local watch history to a remote endpoint and merges the records the server
 * returns back into the library and into playback progress. sync runs on the IO dispatcher and
 * wraps every step in runCatching, so a missing ID, an HTTP failure or a rejected reply becomes a
 * failed Result rather than a thrown exception. The outgoing payload carries an account hash
 * and/or a sync ID plus a device ID, and each HistoryItem is converted to a HistoryRecord on the
 * way out and back again on the way in. The result is the number of server records applied.
 */
package ru.zendanor.next.core.history

import android.content.Context
import android.provider.Settings
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.library.HistoryItem
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.settings.SettingsRepository

@Singleton
class HistorySyncRepository @Inject constructor(
    private val client: OkHttpClient,
    private val auth: AuthManager,
    private val settings: SettingsRepository,
    private val library: LibraryRepository,
    private val progress: PlaybackProgressStore,
    @ApplicationContext private val context: Context,
) {
    /**
     * The snake-case policy renames HistoryRecord's camelCase fields on the wire, so positionMs is
     * sent and read as position_ms; the literal map keys in the request are already in that form.
     */
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    suspend fun sync(): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val account = auth.session.value
            // A blank hash falls back to tvHash, and having no session at all gives an empty
            // string.
            val accountHash = account?.hash?.ifBlank { account.tvHash } ?: ""
            val syncId = settings.settings.value.syncId

            // At least one of the account hash or the sync ID has to be non-blank, otherwise the
            // sync fails before any network call.
            check(accountHash.isNotBlank() || syncId.isNotBlank()) {
                "Укажите ID для синхронизации"
            }

            val localHistory = library.allHistory()
            val body = gson.toJson(
                mapOf(
                    "account_hash" to accountHash,
                    "sync_id" to syncId,
                    "device_id" to deviceId(),
                    "records" to localHistory.map { it.toRecord() },
                ),
            ).toRequestBody(JSON)

            val request = Request.Builder()
                .url(URL)
                .post(body)
                .build()

            // execute blocks the thread, which is why sync runs on Dispatchers.IO; use closes the
            // response after the body has been read.
            val response = client.newCall(request).execute().use { httpResponse ->
                check(httpResponse.isSuccessful) { "HTTP ${httpResponse.code}" }
                val raw = httpResponse.body?.string().orEmpty()
                gson.fromJson(raw, HistorySyncResponse::class.java)
            }

            check(response.ok) { "sync rejected" }

            // This key has the same contentId:episodeId shape that toHistory builds for an item
            // id.
            val localByKey = localHistory.associateBy { "${it.contentId}:${it.episodeId}" }
            // Server records whose contentId starts with "local:" are dropped and never stored.
            val merged = response.records
                .map { it.toHistory() }
                .filterNot { it.contentId.startsWith("local:") }

            // Every merged record is upserted whatever its timestamp; only the progress update
            // below compares timestamps.
            library.upsertHistory(merged)

            // Server progress is applied unless the local entry is newer.
            merged.forEach { item ->
                val key = "${item.contentId}:${item.episodeId}"
                val local = localByKey[key]
                // A tie goes to the server: with server updatedAt 2000 and local 2000 the position
                // is saved, but with local 2500 it is kept.
                if (local == null || item.updatedAt >= local.updatedAt) {
                    progress.save(item.episodeId, item.positionMs, item.durationMs)
                }
            }

            // The count covers records applied to the library, including ones whose progress was
            // skipped.
            merged.size
        }
    }

    private fun deviceId(): String {
        // A null or blank ANDROID_ID becomes "unknown".
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            .orEmpty()
            .ifBlank { "unknown" }
    }

    /**
     * A null imageUrl is sent as an empty string, and completed is sent as 1 or 0.
     */
    private fun HistoryItem.toRecord(): HistoryRecord = HistoryRecord(
        contentId = contentId,
        section = section.apiName,
        episodeId = episodeId,
        contentTitle = contentTitle,
        episodeTitle = episodeTitle,
        imageUrl = imageUrl.orEmpty(),
        positionMs = positionMs,
        durationMs = durationMs,
        completed = if (completed) 1 else 0,
        updatedAt = updatedAt,
        deviceId = deviceId(),
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
    )

    /**
     * This reverses toRecord: a blank imageUrl becomes null, a non-zero completed becomes true,
     * and streamUrl is left empty.
     */
    private fun HistoryRecord.toHistory(): HistoryItem = HistoryItem(
        episodeKey = "$contentId:$episodeId",
        contentId = contentId,
        section = Section.fromApiName(section),
        contentTitle = contentTitle,
        episodeId = episodeId,
        episodeTitle = episodeTitle,
        streamUrl = "",
        imageUrl = imageUrl.ifBlank { null },
        positionMs = positionMs,
        durationMs = durationMs,
        updatedAt = updatedAt,
        completed = completed != 0,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
    )

    private companion object {
        const val URL = "https://sync-host.example/zendanor-next/api/history.php"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
