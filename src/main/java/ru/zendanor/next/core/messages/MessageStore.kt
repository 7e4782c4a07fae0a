/*
 * Keeps the registry of received messages in memory as a StateFlow and mirrors every change to
 * SharedPreferences as a JSON list. Every change goes through update, which replaces the whole
 * list. The flow is seeded from the stored JSON when the singleton is created.
 */
package ru.zendanor.next.core.messages

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Реестр полученных сообщений, хранится в SharedPreferences. Сообщения различаются по `id`,
 * а не по `title`, поэтому два сообщения с одинаковым заголовком не склеятся.
 */
@Singleton
class MessageStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences("important_messages", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Gson needs this reflected list type to rebuild List<StoredMessage> from JSON.
     */
    private val type = object : TypeToken<List<StoredMessage>>() {}.type

    private val _messages = MutableStateFlow(load())
    val messages: StateFlow<List<StoredMessage>> = _messages

    fun add(message: StoredMessage) {
        val current = _messages.value
        // A message whose id is already stored is ignored, so a repeated poll never duplicates it
        // or resets its shown and read flags. New messages go to the end.
        if (current.any { it.id == message.id }) return
        update(current + message)
    }

    /** Отмечает сообщение показанным. */
    fun markShown(id: String) = update(_messages.value.map { if (it.id == id) it.copy(shown = true) else it })

    /** Отмечает сообщение показанным и прочитанным. */
    fun markRead(id: String) =
        update(_messages.value.map { if (it.id == id) it.copy(shown = true, read = true) else it })

    /**
     * Returns null when no stored message has this id.
     */
    fun find(id: String): StoredMessage? = _messages.value.find { it.id == id }

    private fun update(list: List<StoredMessage>) {
        // The flow changes first, and apply writes to disk asynchronously, so readers see the new
        // list before it is persisted.
        _messages.value = list
        prefs.edit().putString(KEY, gson.toJson(list)).apply()
    }

    /**
     * A missing key or unparsable JSON gives an empty registry instead of failing construction.
     */
    private fun load(): List<StoredMessage> = runCatching {
        prefs.getString(KEY, null)?.let { gson.fromJson<List<StoredMessage>>(it, type) } ?: emptyList()
    }.getOrDefault(emptyList())

    private companion object {
        const val KEY = "registry"
    }
}
