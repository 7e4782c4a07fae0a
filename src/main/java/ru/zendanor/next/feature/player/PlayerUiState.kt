/*
 * Holds one immutable snapshot of the player screen: playlist and current item, playback position,
 * overlay and focus state, the source browser and track menu, engine settings, and loading, error
 * and network flags. As a data class, it is changed by copying with new field values.
 */
package ru.zendanor.next.feature.player

import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.player.session.PlayableItem
import ru.zendanor.next.core.player.session.PlaybackPlaylist
import ru.zendanor.next.feature.player.sources.SourceBrowserState

/**
 * Every field has a default, so a bare instance means nothing is loaded yet: no playlist or item,
 * zero position and duration, overlay hidden on CONTROLS, the EXO engine with hardware decoding
 * on, and isLoading true.
 */
data class PlayerUiState(
    val playlist: PlaybackPlaylist? = null,
    val current: PlayableItem? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val overlayVisible: Boolean = false,
    val sourceMenuVisible: Boolean = false,
    val block: OverlayBlock = OverlayBlock.CONTROLS,
    val sourceDepth: Int = 0,
    val controlFocus: Int = 0,
    val sourceState: SourceBrowserState = SourceBrowserState(),
    val infoScrollMode: Boolean = false,
    val timelineMode: Boolean = false,
    val trackMenu: TrackMenuUi? = null,
    val dlnaFavoriteKeys: Set<String> = emptySet(),
    val engine: PlayerEngine = PlayerEngine.EXO,
    val hardwareDecoding: Boolean = true,
    val videoRendered: Boolean = false,
    val videoTrackDetected: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null,
    val networkWaiting: Boolean = false,
    val surfaceGeneration: Long = 0L,
)
