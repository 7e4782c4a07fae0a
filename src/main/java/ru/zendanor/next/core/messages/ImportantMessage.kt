package ru.zendanor.next.core.messages

/** Важное сообщение, полученное с сервера. */
data class ImportantMessage(
    val id: String,
    val title: String,
    /** цвет заголовка */
    val titleColor: String? = null,
    val imageUrl: String? = null,
    val body: String,
    /** время публикации */
    val publishedAt: Long,
    /** срок жизни сообщения в днях */
    val lifetimeDays: Int,
)
