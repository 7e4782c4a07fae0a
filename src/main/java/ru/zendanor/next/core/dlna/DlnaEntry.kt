package ru.zendanor.next.core.dlna

/** Запись файлового браузера DLNA сервера. */
data class DlnaEntry(
    val id: String,
    val name: String,
    val container: Boolean,
    val streamUrl: String? = null,
    val imageUrl: String? = null,
    val durationMs: Long = 0,
)
