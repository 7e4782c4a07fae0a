/*
 * Wraps exactly one channel; equality and copying follow data class rules on it.
 */
package ru.zendanor.next.core.tv

data class TvChannelSelection(
    val channel: TvChannel
)
