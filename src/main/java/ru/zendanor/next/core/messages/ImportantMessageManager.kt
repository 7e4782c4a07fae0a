/*
 * Keeps one server message at a time in the current StateFlow and a FIFO of message ids waiting
 * their turn. poll stores unseen messages, prefetches their images and queues them, and advance
 * fills the current slot only when it is empty. markReadAndAdvance clears the slot, records the
 * read and moves to the next message. dismissCurrent only clears the slot and does not advance.
 * showFromHistory puts any stored message straight into the slot.
 */
package ru.zendanor.next.core.messages

import android.content.Context

import coil.Coil
import coil.request.ImageRequest

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.ArrayDeque

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Управляет показом важных сообщений.
 *
 * - [poll] - подтянуть новые сообщения с сервера, новые встают в очередь на показ;
 * - текущее сообщение показывается по одному - пока оно висит, следующее из очереди не берётся;
 * - при создании очередь восстанавливается из непоказанных и непрочитанных сообщений хранилища.
 */

@Singleton
class ImportantMessageManager @Inject constructor(
    private val repository: MessageRepository,
    private val store: MessageStore,
    @ApplicationContext private val context: Context,
) {
    /**
     * Used only for the fire-and-forget read report, so a failing report does not cancel later
     * ones because of the SupervisorJob.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // FIFO ожидающих показа
    private val queue = ArrayDeque<String>()
    private val _current = MutableStateFlow<StoredMessage?>(null)
    val current: StateFlow<StoredMessage?> = _current.asStateFlow()
    /** история сообщений из хранилища */
    val history: StateFlow<List<StoredMessage>> = store.messages

    init {
        // восстанавливаем очередь ожидающих из хранилища
        store.messages.value.filter { !it.shown && !it.read }.forEach { queue.addLast(it.id) }
        advance()
    }

    suspend fun poll() {
        // A failed fetch counts as an empty list, so poll still reaches advance.
        val incoming = repository.fetch().getOrNull().orEmpty()
        for (msg in incoming) {
            // Ids already in the store are skipped, so they are not stored or queued again.
            if (store.find(msg.id) == null) {
                val stored = StoredMessage(
                    id = msg.id,
                    title = msg.title,
                    titleColor = msg.titleColor,
                    imageUrl = msg.imageUrl,
                    body = msg.body,
                    publishedAt = msg.publishedAt,
                )
                store.add(stored)
                prefetch(stored)
                queue.addLast(msg.id)
            }
        }
        advance()
    }

    fun markShown(id: String) = store.markShown(id)


    fun markReadAndAdvance() {
        val id = _current.value?.id
        if (id != null) {
            store.markRead(id)
            scope.launch { repository.reportRead(id) }
        }
        // снимаем текущее и берём следующее из очереди
        _current.value = null
        advance()
    }

    /** Показывает выбранное в истории сообщение (и доподгружает картинку). */
    fun showFromHistory(id: String) {
        val msg = store.find(id) ?: return
        store.markShown(id)
        prefetch(msg)
        // The copy is flagged as shown locally to match the store, and it replaces whatever is
        // current without going through the queue.
        _current.value = msg.copy(shown = true)
    }

    /** Фоновая предзагрузка картинки в кеш Coil, чтобы к моменту показа она уже была там. */
    private fun prefetch(msg: StoredMessage) {
        val url = msg.imageUrl?.takeIf { it.isNotBlank() } ?: return
        val loader = Coil.imageLoader(context)
        loader.enqueue(ImageRequest.Builder(context).data(url).build())
    }

    /** Скрывает текущее сообщение, не отмечая его прочитанным. */
    fun dismissCurrent() {
        _current.value = null
    }

    private fun advance() {
        if (_current.value != null) return
        while (queue.isNotEmpty()) {
            // Ids whose message is missing, read or shown are dropped. For example, with queue [a,
            // b] where a is shown, current becomes b and the queue ends up empty.
            val msg = store.find(queue.removeFirst())
            if (msg != null && !msg.read && !msg.shown) {
                _current.value = msg
                break
            }
        }
    }
}
