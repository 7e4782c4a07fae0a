/*
 * Outcome of an import: an item count on success, or a message on failure.
 */
package ru.zendanor.next.core.library

sealed class ImportResult {
    data class Success(val count: Int) : ImportResult()
    data class Failure(val message: String) : ImportResult()
}
