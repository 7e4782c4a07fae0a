/*
 * Holds one message's display fields, publish time, and shown and read flags, both initially
 * false.
 */
package ru.zendanor.next.core.messages

data class StoredMessage(
    val id: String,
    val title: String,
    val titleColor: String?,
    val imageUrl: String?,
    val body: String,
    val publishedAt: Long,
    val shown: Boolean = false,
    val read: Boolean = false
)
