/*
 * Result of a frame check: whether video showed, was black, and why.
 */
package ru.zendanor.next.core.player

data class VideoFrameAnalysis(
    val hasVideo: Boolean,
    val isBlack: Boolean,
    val reason: String
)
