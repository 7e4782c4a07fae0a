/*
 * Fetches a JSON version manifest through HttpClient and turns it into an UpdateInfo, keeping one
 * UpdateApk per key of the manifest's apks object. Missing fields fall back to defaults rather
 * than failing, so only a failed request or unparseable JSON yields a failed Result.
 */
package ru.zendanor.next.core.update

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

import ru.zendanor.next.core.network.HttpClient

@Singleton
class UpdateChecker @Inject constructor(private val http: HttpClient) {

    /**
     * Any exception from the request or the JSON parsing is captured in the returned Result
     * instead of being thrown. A manifest without a version code names no release: null.
     */
    suspend fun check(): Result<UpdateInfo?> = runCatching {
        val json = JSONObject(http.get(VERSION_URL))
        val apksJson = json.optJSONObject("apks") ?: JSONObject()
        val apks = buildMap<String, UpdateApk> {
            val keys = apksJson.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries whose value is not a JSON object are skipped silently.
                val apk = apksJson.optJSONObject(key) ?: continue
                val url = apk.optString("url")
                val sha256 = apk.optString("sha256")
                // An entry missing url or sha256 is dropped entirely; a blank signatureSha256
                // becomes null.
                if (url.isNotBlank() && sha256.isNotBlank()) {
                    put(
                        key,
                        UpdateApk(
                            url = url,
                            sha256 = sha256,
                            size = apk.optLong("size", 0L),
                            signatureSha256 = apk.optString("signatureSha256").takeIf { it.isNotBlank() },
                        ),
                    )
                }
            }
        }
        UpdateInfo(
            versionCode = json.optInt("versionCode", 0),
            versionName = json.optString("versionName"),
            notes = json.optString("notes"),
            pageUrl = json.optString("pageUrl", PAGE_URL),
            apks = apks,
            signatureSha256 = json.optString("signatureSha256").takeIf { it.isNotBlank() },
        ).takeIf { it.versionCode > 0 }
    }

    private companion object {
        const val VERSION_URL = "https://updates.example/zendanor-next/version.json"
        const val PAGE_URL = "https://updates.example/zendanor-next/"
    }
}
