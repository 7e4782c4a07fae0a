/*
 * A folder with an id, a name and a creation time.
 */
package ru.zendanor.next.core.library

data class Folder(
    val id: Long,
    val name: String,
    val createdAt: Long,
)
