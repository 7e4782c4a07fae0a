/*
 * Holds one archive entry: name, start in seconds, stream URL and display time.
 */
package ru.zendanor.next.core.tv

data class TvArchiveItem(
    val id: String,
    val name: String,
    val startSeconds: Long,
    val streamUrl: String,
    val time: String
)
