/*
 * Builds the playlist for a TV channel by passing the channel id and source to playlists.tv.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.core.player.session.PlaybackSource

internal suspend fun PlayerViewModel.tvPlaylist(channelId: String, source: PlaybackSource): Result<PlaybackPlaylist> = playlists.tv(channelId, source)
