/*
 * Manages downloaded update APKs in the app's external Downloads files directory, which can be
 * null when external storage is unavailable.
 */
package ru.zendanor.next.core.update

import android.content.Context
import android.os.Environment

import java.io.File

object UpdateDownloads {
    private const val PREFIX = "zendanor-next-"

    fun directory(context: Context): File? =
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

    fun cleanup(context: Context, minAgeMs: Long = 0L): UpdateCleanupResult {
        val now = System.currentTimeMillis()
        // Only regular PREFIX-named apk files qualify. With minAgeMs 60000, a file modified 30
        // seconds ago is kept. A null directory or listing yields nothing.
        val files = directory(context)
            ?.listFiles()
            ?.filter { file ->
                file.isFile &&
                    file.name.startsWith(PREFIX) &&
                    file.extension.equals("apk", ignoreCase = true) &&
                    (minAgeMs <= 0L || now - file.lastModified() >= minAgeMs)
            }
            .orEmpty()
        var deleted = 0
        var freed = 0L
        files.forEach { file ->
            val size = file.length()
            // The size is read before deletion, and a failed delete is neither counted nor added
            // to freed.
            if (file.delete()) {
                deleted++
                freed += size
            }
        }
        return UpdateCleanupResult(deleted, freed)
    }

    fun delete(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        val file = File(path)
        return file.isFile && file.delete()
    }
}
