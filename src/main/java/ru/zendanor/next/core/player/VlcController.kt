/*
 * Wraps a LibVLC MediaPlayer behind PlayerController and publishes playback as a StateFlow of
 * PlaybackState. Two sources feed that state. The VLC event listener reports play, pause, end,
 * error and video output changes. A main-dispatcher coroutine polls position, duration, the
 * playing flag and the video track count every 500 ms. Nothing plays until attach binds a
 * VLCVideoLayout, which builds the Media with the configured options and starts it. A saved start
 * position is applied by a seek on the first Playing or Vout event, and release frees the player
 * and LibVLC, so it must come last.
 */
package ru.zendanor.next.core.player

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import ru.zendanor.next.core.player.resume.ResumePolicy

class VlcController(
    context: Context,
    private val url: String,
    startPositionMs: Long = 0,
    private val subtitleEncoding: String? = null,
    private val audioOutput: String = "auto",
    private val hardwareAcceleration: Boolean = true,
    private val deblocking: String = "auto",
    private val chroma: String? = null,
    private val networkCachingMs: Int = 1500
) : PlayerController {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _state = MutableStateFlow(PlaybackState())
    override val state: StateFlow<PlaybackState> = _state

    /**
     * These options apply to the whole LibVLC instance, while per-media options are added in
     * startMedia.
     */
    private val libVlc = LibVLC(context, arrayListOf("--aout=$audioOutput", "--audio-time-stretch"))
    private val mediaPlayer = MediaPlayer(libVlc)
    private var attached = false
    /**
     * Holds the position to seek to once playback starts; seekTo clears it so a user seek is not
     * overridden later.
     */
    private var pendingStartMs = startPositionMs

    // Start positions of 5 seconds or less are not restored.
    private var startSeekApplied = startPositionMs <= ResumePolicy.MIN_RESUME_MS
    private var pollJob: Job? = null

    init {
        mediaPlayer.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Playing, MediaPlayer.Event.Vout -> {
                    // Only a Vout event with at least one output counts; OR-ing with the previous
                    // values keeps both video flags true once they have been seen.
                    val hasVideoOutput = event.type == MediaPlayer.Event.Vout && event.voutCount > 0
                    _state.update {
                        it.copy(
                            isPlaying = event.type == MediaPlayer.Event.Playing || it.isPlaying,
                            videoRendered = hasVideoOutput || it.videoRendered,
                            videoTrackDetected = hasVideoOutput || it.videoTrackDetected
                        )
                    }
                    // Runs at most once: a start position of 90000 ms seeks on the first Playing
                    // or Vout event, then the pending value is cleared and the flag set so later
                    // events skip it.
                    if (!startSeekApplied && pendingStartMs > ResumePolicy.MIN_RESUME_MS) {
                        mediaPlayer.time = pendingStartMs
                        pendingStartMs = 0L
                        startSeekApplied = true
                    }
                }
                MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped -> _state.update { it.copy(isPlaying = false) }
                MediaPlayer.Event.EndReached -> _state.update { it.copy(isPlaying = false, ended = true) }
                MediaPlayer.Event.EncounteredError -> _state.update {
                    it.copy(isPlaying = false, error = "Ошибка воспроизведения VLC")
                }
            }
        }
        pollJob = scope.launch {
            while (isActive) {
                _state.update {
                    it.copy(
                        isPlaying = mediaPlayer.isPlaying,
                        positionMs = mediaPlayer.time.coerceAtLeast(0L),
                        durationMs = mediaPlayer.length.coerceAtLeast(0L),
                        videoRendered = it.videoRendered,
                        videoTrackDetected = mediaPlayer.videoTracksCount > 0
                    )
                }
                delay(500)
            }
        }
    }

    fun attach(layout: VLCVideoLayout) {
        // Repeated calls are ignored, so the views are attached and the media created and started
        // only once.
        if (attached) return
        mediaPlayer.attachViews(layout, null, true, false)
        attached = true
        startMedia()
    }

    private fun startMedia() {
        val media = Media(libVlc, Uri.parse(url)).apply {
            setHWDecoderEnabled(hardwareAcceleration, false)
            addOption(":network-caching=$networkCachingMs")
            addOption(":http-user-agent=MediaClient/2.0")
            addOption(":http-reconnect")
            addOption(":avcodec-hw=${if (hardwareAcceleration) "any" else "none"}")
            if (deblocking != "auto") {
                addOption(":deblock=$deblocking")
            }
            chroma?.let { addOption(":chroma=$it") }
            subtitleEncoding?.let { addOption(":subsdec-encoding=$it") }
        }
        mediaPlayer.media = media
        // The player holds its own reference to the media, so the local one is released right
        // away.
        media.release()
        mediaPlayer.play()
    }

    override fun play() {
        // Clears ended so a restart after EndReached is not still reported as finished.
        _state.update { it.copy(ended = false) }
        mediaPlayer.play()
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    override fun seekTo(positionMs: Long) {
        // Marks the start seek as done so a later Playing event does not jump back to the saved
        // position.
        startSeekApplied = true
        pendingStartMs = 0L
        _state.update { it.copy(positionMs = positionMs, ended = false) }
        mediaPlayer.time = positionMs.coerceAtLeast(0L)
    }

    override fun release() {
        pollJob?.cancel()
        scope.cancel()
        // Exceptions from stopping or freeing native objects are swallowed, so release never
        // throws.
        runCatching {
            mediaPlayer.stop()
            if (attached) mediaPlayer.detachViews()
            mediaPlayer.release()
            libVlc.release()
        }
    }

    override fun audioTracks(): List<TrackChoice> =
        mediaPlayer.audioTracks?.map { desc ->
            TrackChoice(desc.name) { mediaPlayer.audioTrack = desc.id }
        }.orEmpty()

    override fun subtitleTracks(): List<TrackChoice> =
        mutableListOf(
            TrackChoice("Выключить") { mediaPlayer.spuTrack = -1 }
        ).apply {
            mediaPlayer.spuTracks?.forEach { desc ->
                add(TrackChoice(desc.name) { mediaPlayer.spuTrack = desc.id })
            }
        }
}
