/*
 * Records playback progress for one episode, with position and duration in milliseconds, an update
 * time and a completion flag.
 */
package ru.zendanor.next.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Season and episode numbers default to null, so callers may omit them.
 */
@Entity(tableName = "watch_history")
data class WatchHistoryEntity(
    @PrimaryKey val episodeKey: String,
    val contentId: String,
    val section: String,
    val contentTitle: String,
    val episodeId: String,
    val episodeTitle: String,
    val streamUrl: String,
    val imageUrl: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val completed: Boolean,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
)
