/*
 * Sync reply: an acceptance flag plus the server's records.
 */
package ru.zendanor.next.core.favorites

data class FavoritesSyncResponse(
    val ok: Boolean = false,
    val records: List<FavoriteRecord> = emptyList(),
)
