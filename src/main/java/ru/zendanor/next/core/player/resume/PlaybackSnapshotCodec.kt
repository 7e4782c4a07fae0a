/*
 * Converts playback snapshots to and from JSON with Gson for the store's persistence.
 */
package ru.zendanor.next.core.player.resume

import com.google.gson.Gson

import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.session.PlaybackPlaylist

internal object PlaybackSnapshotCodec {
    private val gson = Gson()

    fun encode(snapshot: LastPlaybackSnapshot): String =
        gson.toJson(snapshot)

    // Gson does not apply Kotlin defaults, so missing playlist fields are filled in here;
    // any malformed stored value yields null.
    fun decode(json: String): LastPlaybackSnapshot? = runCatching {
        // A stored JSON null makes fromJson return null, which ends decoding with null instead of
        // a snapshot.
        val snapshot = gson.fromJson(json, LastPlaybackSnapshot::class.java) ?: return@runCatching null
        val playlist = snapshot.session.playlist
        // Rebuilding the playlist through its constructor fixes fields absent from stored JSON.
        // For example, a playlist saved without contentId or section comes back with an empty
        // contentId and Section.SERIES.
        LastPlaybackSnapshot(
            session = snapshot.session.copy(
                playlist = PlaybackPlaylist(
                    source = playlist.source,
                    title = playlist.title,
                    description = playlist.description,
                    imageUrl = playlist.imageUrl,
                    items = playlist.items,
                    selectedIndex = playlist.selectedIndex,
                    contentId = playlist.contentId ?: "",
                    section = playlist.section ?: Section.SERIES,
                )
            ),
            updatedAt = snapshot.updatedAt,
        )
    }.getOrNull()
}
