/*
 * Wraps one ExoPlayer for a single URL and publishes its status as a PlaybackState flow. The
 * constructor builds an HTTP source with a fixed user agent and Referer header and picks hardware
 * or software-only decoders. It then starts loading and playing at once. Two paths write the
 * shared state: listener callbacks for discrete events, and a 500 ms polling loop for position and
 * other values that change all the time. Track lists are rebuilt from the current tracks on every
 * call. release must come last, since it stops the loop and frees the player.
 */
package ru.zendanor.next.core.player

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.zendanor.next.core.player.resume.ResumePolicy

class ExoController(
    context: Context,
    url: String,
    startPositionMs: Long = 0L,
    bufferMs: Int = 1500,
    hardwareAcceleration: Boolean = true,
) : PlayerController {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.Main makes
     * the polling loop read the player on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Every writer goes through update with copy, so changes from the listener and from polling
     * merge field by field instead of replacing the whole state.
     */
    private val _state = MutableStateFlow(PlaybackState())
    override val state: StateFlow<PlaybackState> = _state

    /**
     * Every HTTP request made for playback carries this user agent and Referer header.
     */
    private val httpFactory = DefaultHttpDataSource.Factory()
        .setUserAgent("videoapp 2.0")
        .setDefaultRequestProperties(mapOf("Referer" to "https://video.example"))

    private val mediaSourceFactory = DefaultMediaSourceFactory(
        DefaultDataSource.Factory(context, httpFactory),
    )

    /**
     * Decoder fallback lets playback try another decoder when one fails to start. When
     * hardwareAcceleration is false, only software decoders are offered.
     */
    private val renderersFactory = DefaultRenderersFactory(context)
        .setEnableDecoderFallback(true)
        .setMediaCodecSelector(
            if (hardwareAcceleration) MediaCodecSelector.DEFAULT else SoftwareOnlySelector,
        )

    /**
     * Public so a view can attach to it; built from the renderer and media source factories above.
     */
    val player = ExoPlayer.Builder(context, renderersFactory)
        .setMediaSourceFactory(mediaSourceFactory)
        // bufferMs (the buffer-size setting) is how much is buffered before playback starts or resumes.
        .setLoadControl(
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS, bufferMs, bufferMs)
                .build(),
        )
        .build()

    private var pollJob: Job? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) =
                _state.update { it.copy(isPlaying = isPlaying) }

            override fun onRenderedFirstFrame() =
                _state.update { it.copy(videoRendered = true) }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // Only a non-zero size marks video as present; a 0x0 report leaves videoTrackDetected
                // unchanged.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    _state.update { it.copy(videoTrackDetected = true) }
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) =
                _state.update {
                    it.copy(
                        durationMs = player.duration.coerceAtLeast(0),
                        isBuffering = playbackState == Player.STATE_BUFFERING,
                        ended = playbackState == Player.STATE_ENDED,
                    )
                }

            override fun onPlayerError(error: PlaybackException) =
                _state.update { state ->
                    val is404 = error.message?.contains("404") == true
                    val message = when {
                        is404 -> "Файл не найден"
                        else -> describePlaybackError(error)
                    }
                    state.copy(error = message)
                }
        })

        // The item is set and prepared before the seek, and playWhenReady starts playback once
        // enough is buffered.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // Only resume points past 5000 ms are used: 3000 starts from 0, while 12000 seeks to
        // 12000.
        if (startPositionMs > ResumePolicy.MIN_RESUME_MS) player.seekTo(startPositionMs)
        player.playWhenReady = true

        // Polls every 500 ms because position has no listener callback. Each tick also recomputes
        // isPlaying, duration, buffering and videoTrackDetected, so a value set by a listener can be
        // replaced on the next tick. Here videoTrackDetected comes from any video track group, not from the
        // frame size.
        pollJob = scope.launch {
            while (isActive) {
                _state.update {
                    it.copy(
                        isPlaying = player.isPlaying,
                        positionMs = player.currentPosition.coerceAtLeast(0),
                        durationMs = player.duration.coerceAtLeast(0),
                        isBuffering = player.playbackState == Player.STATE_BUFFERING,
                        videoTrackDetected = player.currentTracks.groups.any {
                            it.type == C.TRACK_TYPE_VIDEO
                        },
                    )
                }
                delay(500)
            }
        }
    }

    override fun play() {
        // ended is cleared first so a replay after the end is no longer reported as ended; the
        // listener sets it again on STATE_ENDED.
        _state.update { it.copy(ended = false) }
        player.play()
    }

    override fun pause() = player.pause()

    override fun seekTo(positionMs: Long) {
        // The state shows the target at once, before the next poll; the player gets the value
        // clamped at 0.
        _state.update { it.copy(positionMs = positionMs) }
        player.seekTo(positionMs.coerceAtLeast(0))
    }

    override fun release() {
        // Polling stops before the player is released, so the loop no longer reads the player once
        // it is freed.
        pollJob?.cancel()
        scope.cancel()
        player.release()
    }

    private fun describePlaybackError(error: PlaybackException): String {
        // Walks the cause chain. The first InvalidResponseCodeException gives a message with its
        // HTTP status; otherwise the error code name is shown.
        var cause: Throwable? = error
        while (cause != null) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                return "Сервер не отдаёт видео (HTTP ${cause.responseCode})"
            }
            cause = cause.cause
        }
        return "Ошибка воспроизведения (${error.errorCodeName})"
    }

    /**
     * Each audio group becomes one choice. Its label is the format label, else the upper-cased
     * language, else a number taken from the group's index among all groups (the third group gives
     * 3). Choosing it pins track 0 of that group for the audio type.
     */
    override fun audioTracks(): List<TrackChoice> {
        val groups = player.currentTracks.groups
        return buildList {
            groups.forEachIndexed { index, group ->
                if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
                val format = group.getTrackFormat(0)
                val lang = format.label ?: format.language?.uppercase() ?: "Аудио ${index + 1}"
                add(TrackChoice(lang) {
                    player.trackSelectionParameters = player.trackSelectionParameters
                        .buildUpon()
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
                        .build()
                })
            }
        }
    }

    override fun subtitleTracks(): List<TrackChoice> {
        val groups = player.currentTracks.groups
        return buildList {
            // The first entry turns text tracks off. Each text group after it re-enables text and
            // pins track 0 of that group, and its fallback number counts all groups, so numbers
            // can skip.
            add(TrackChoice("Выключить") {
                player.trackSelectionParameters = player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
            })
            groups.forEachIndexed { index, group ->
                if (group.type != C.TRACK_TYPE_TEXT) return@forEachIndexed
                val format = group.getTrackFormat(0)
                val lang = format.label ?: format.language?.uppercase() ?: "Субтитры ${index + 1}"
                add(TrackChoice(lang) {
                    player.trackSelectionParameters = player.trackSelectionParameters
                        .buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
                        .build()
                })
            }
        }
    }

    /** Оставляет только программные декодеры. */
    private object SoftwareOnlySelector : MediaCodecSelector {
        /**
         * Takes the default decoder list and keeps only entries marked softwareOnly; the result is
         * empty when no software decoder exists for the MIME type.
         */
        override fun getDecoderInfos(
            mimeType: String,
            requiresSecureDecoder: Boolean,
            requiresTunnelingDecoder: Boolean,
        ): List<MediaCodecInfo> =
            MediaCodecSelector.DEFAULT
                .getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                .filter { it.softwareOnly }
    }
}
