/*
 * Keeps DLNA favorites in a private preferences file as one JSON array under a single key, and
 * mirrors them in a StateFlow for observers. The list is read once when the singleton is built.
 * After that, toggle replaces the list in the flow and rewrites the whole array with an
 * asynchronous apply.
 */
package ru.zendanor.next.core.dlna

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class DlnaFavoriteStore @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("dlna_favorites", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<DlnaFavorite>>() {}.type

    /**
     * load() runs during construction, so prefs, gson and type must stay declared above this
     * field.
     */
    private val _favorites = MutableStateFlow(load())
    val favorites: StateFlow<List<DlnaFavorite>> = _favorites

    /** Добавляет/убирает; возвращает true если после вызова в избранном. */
    fun toggle(favorite: DlnaFavorite): Boolean {
        val current = _favorites.value
        val exists = current.any { it.key == favorite.key }
        // Favorites match by key only, so toggling an entry whose key is already stored removes it
        // even if its other fields differ.
        val updated = if (exists) current.filterNot { it.key == favorite.key } else current + favorite
        _favorites.value = updated
        prefs.edit().putString(KEY, gson.toJson(updated)).apply()
        return !exists
    }

    fun isFavorite(key: String): Boolean = _favorites.value.any { it.key == key }

    private fun load(): List<DlnaFavorite> = runCatching {
        prefs.getString(KEY, null)?.let { gson.fromJson<List<DlnaFavorite>>(it, type) }.orEmpty()
    }.getOrDefault(emptyList())

    private companion object { const val KEY = "items" }
}
