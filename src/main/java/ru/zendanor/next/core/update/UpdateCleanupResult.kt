/*
 * Counts the APK files removed and the bytes reclaimed by one cleanup pass.
 */
package ru.zendanor.next.core.update

data class UpdateCleanupResult(
    val deletedFiles: Int = 0,
    val freedBytes: Long = 0L,
)
