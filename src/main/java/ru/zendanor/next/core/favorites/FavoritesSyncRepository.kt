/*
 * Sends every local favorite to the sync endpoint and adds the server's favorites that this device
 * lacks. sync resolves an ID, posts one JSON body on the IO dispatcher and parses the reply into
 * FavoritesSyncResponse. Any failure along the way comes back as a failed Result instead of a
 * thrown exception.
 */
package ru.zendanor.next.core.favorites

import android.content.Context
import android.provider.Settings
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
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
import ru.zendanor.next.core.library.FavoriteItem
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.settings.SettingsRepository

/** Синхронизация избранного с сервером. */
@Singleton
class FavoritesSyncRepository @Inject constructor(
    private val client: OkHttpClient,
    private val auth: AuthManager,
    private val settings: SettingsRepository,
    private val library: LibraryRepository,
    @ApplicationContext private val context: Context,
) {
    /**
     * Snake-case naming maps FavoriteRecord fields outbound and response fields inbound; the
     * payload map keys are already written that way.
     */
    private val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    suspend fun sync(): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val session = auth.session.value
            // A blank account hash falls back to the TV hash
            val accountHash = session?.hash?.let { hash -> hash.ifBlank { session.tvHash } }.orEmpty()
            val syncId = settings.settings.value.syncId
            // Either ID is enough. The call fails before any request only when both are blank.
            if (accountHash.isBlank() && syncId.isBlank()) {
                error("Укажите ID для синхронизации")
            }

            // The whole local list is sent on every sync, not just the changes.
            val local = library.allFavorites()
            val localOut = local.map { it.toRecord() }
            val payload = mapOf(
                "account_hash" to accountHash,
                "sync_id" to syncId,
                "device_id" to deviceId(),
                "records" to localOut,
            )
            val req = Request.Builder()
                .url(URL)
                .post(gson.toJson(payload).toRequestBody(JSON))
                .build()
            // A non-2xx code fails with its number, and a missing body becomes an empty string
            // before parsing.
            val resp = client.newCall(req).execute().use { r ->
                if (!r.isSuccessful) error("HTTP ${r.code}")
                gson.fromJson(r.body?.string().orEmpty(), FavoritesSyncResponse::class.java)
            }
            if (!resp.ok) error("sync rejected")

            // Local records are sent with itemKey set to contentKey, so this compares keys of the
            // same kind. Merging only adds favorites: remote deleted records never remove local
            // ones.
            val knownKeys = local.map { it.contentKey }.toSet()
            // Import remote records that are not deleted and not yet present locally
            resp.records
                .filter { rec -> rec.deleted == 0 && rec.itemKey !in knownKeys && rec.contentId.isNotBlank() }
                .forEach { rec ->
                    library.addFavorite(
                        ContentItem(
                            id = rec.contentId,
                            section = Section.fromApiName(rec.section),
                            title = rec.title,
                            imageUrl = rec.imageUrl.takeIf { it.isNotBlank() },
                        ),
                    )
                }
            // Counts every returned record, including deleted and already known ones, not only the
            // ones imported.
            resp.records.size
        }
    }

    /**
     * A null or blank ANDROID_ID becomes "unknown".
     */
    private fun deviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
            .ifBlank { "unknown" }

    /**
     * A missing image is sent as an empty string, which the import step turns back into null.
     */
    private fun FavoriteItem.toRecord() = FavoriteRecord(
        itemKey = contentKey,
        kind = "content",
        contentId = contentId,
        section = section.apiName,
        title = title,
        imageUrl = imageUrl.orEmpty(),
        updatedAt = addedAt,
    )

    private companion object {
        const val URL = "https://api.example/zendanor-next/api/favorites.php"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
