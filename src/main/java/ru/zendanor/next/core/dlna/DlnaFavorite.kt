package ru.zendanor.next.core.dlna

/** Избранное DLNA: хранится по ключу key, переживает перезапуск. */
data class DlnaFavorite(
    val key: String,
    val serverUdn: String,
    val serverName: String,
    val location: String,
    val controlUrl: String,
    val objectId: String,
    val title: String,
    val isContainer: Boolean,
    /** Прямой медиа-URL для файлов. */
    val streamUrl: String? = null,
    val imageUrl: String? = null,
)
