/*
 * Appends timestamped, leveled lines with optional stack traces to one file in app-private
 * storage, and lets callers read or delete it; one lock guards every access, so writes, reads and
 * clears never interleave.
 */
package ru.zendanor.next.core.logging

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Простой файл-логгер: пишет сообщения и ошибки в файл.
 */
@Singleton
class AppLog @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val file = File(context.filesDir, "zendanor-next.log")
    private val lock = Any()
    /**
     * SimpleDateFormat keeps mutable state, so it is used only inside the lock in write.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun i(tag: String, message: String) = write("I", tag, message, null)
    fun w(tag: String, message: String) = write("W", tag, message, null)
    fun e(tag: String, message: String, throwable: Throwable? = null) = write("E", tag, message, throwable)

    /** Содержимое лога; пустая строка, если файла нет или чтение не удалось. */
    fun read(): String = synchronized(lock) {
        runCatching { if (file.exists()) file.readText() else "" }.getOrDefault("")
    }

    fun clear(): Result<Unit> = synchronized(lock) {
        // The Boolean from delete is discarded, so the result is a failure only when an exception
        // is thrown.
        runCatching { if (file.exists()) file.delete(); Unit }
    }

    private fun write(level: String, tag: String, message: String, throwable: Throwable?) {
        synchronized(lock) {
            runCatching {
                // The size check runs before appending, so a file just under 786,432 bytes can
                // pass it by one entry; the next write then empties it first.
                if (file.exists() && file.length() > MAX_BYTES) file.writeText("")
                val line = "${timeFormat.format(Date())} $level/$tag: $message\n"
                file.appendText(line)
                throwable?.let { file.appendText(it.stackTraceToString() + "\n") }
            }
        }
    }

    private companion object {
        /** При превышении этого размера файл лога очищается. */
        const val MAX_BYTES = 768 * 1024L
    }
}
