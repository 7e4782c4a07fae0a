package ru.zendanor.next.core.data

/** A cached list payload plus when it was fetched. */
data class CachedList(
    val key: String,
    val xml: String,
    val fetchedAt: Long,
)
