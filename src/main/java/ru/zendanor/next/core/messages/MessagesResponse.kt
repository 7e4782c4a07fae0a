/*
 * Gson target for the server reply; messages defaults to an empty list.
 */
package ru.zendanor.next.core.messages

data class MessagesResponse(
    val messages: List<ImportantMessage> = emptyList(),
)
