/*
 * Finds UPnP media servers, keeps the last non-empty search result as JSON in preferences, and
 * passes folder browsing on to the browser. The cached list lets a screen show servers before
 * discover finishes, and discover then merges fresh results with that cache by UDN.
 */
package ru.zendanor.next.core.dlna

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/** Репозиторий DLNA: обнаружение серверов + кэш последних найденных + навигация. */
@Singleton
class DlnaRepository @Inject constructor(
    private val discovery: DlnaDiscovery,
    private val browser: DlnaBrowser,
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("dlna_servers", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType = object : TypeToken<List<DlnaServer>>() {}.type

    /** Кэшированные сервера (при открытии экрана — сразу показываем пока идёт поиск). */
    fun cachedServers(): List<DlnaServer> = runCatching {
        prefs.getString(KEY, null)?.let { gson.fromJson<List<DlnaServer>>(it, listType) }.orEmpty()
    }.getOrDefault(emptyList())

    /** Поиск серверов: сохранить найденные, слить с кэшем по UDN. */
    suspend fun discover(): List<DlnaServer> {
        val found = discovery.discover()
        // An empty search leaves the previous cache untouched, so the last known servers are still
        // returned.
        if (found.isNotEmpty()) {
            prefs.edit().putString(KEY, gson.toJson(found)).apply()
        }
        // apply updates the in-memory preferences at once, so after a non-empty search the cache
        // already equals found and the result is just found (found [A], old cache [A, B] gives
        // [A]). Only an empty search returns the cached list.
        return (found + cachedServers()).distinctBy { it.udn }
    }

    suspend fun browse(server: DlnaServer, objectId: String): List<DlnaEntry> =
        browser.browse(server, objectId)

    private companion object { const val KEY = "servers" }
}
