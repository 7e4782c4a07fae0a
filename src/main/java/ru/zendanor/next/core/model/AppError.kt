/*
 * Sealed Exception hierarchy of app failures; only Unknown carries a detail string.
 */
package ru.zendanor.next.core.model

sealed class AppError : Exception() {
    data object Network : AppError()
    data object Parse : AppError()
    data object NotFound : AppError()
    data class Unknown(val detail: String) : AppError()
}
