/*
 * Holds an immutable snapshot of the app's appearance, navigation and playback settings. Every
 * field has a default, so AppSettings() gives the default configuration, and a change is made with
 * copy.
 */
package ru.zendanor.next.core.settings

import ru.zendanor.next.core.player.PlayerEngine

data class AppSettings(
    val theme: ThemeMode = ThemeMode.DARK,
    val tileSize: TileSize = TileSize.LARGE,
    val startScreen: StartScreen = StartScreen.HOME,
    val playerEngine: PlayerEngine = PlayerEngine.EXO,
    val autoNext: Boolean = true,
    val resumePlayback: Boolean = true,
    val hardwareAcceleration: HardwareAcceleration = HardwareAcceleration.AUTO,
    val deblocking: Deblocking = Deblocking.AUTO,
    val chroma: Chroma = Chroma.AUTO,
    val subtitleEncoding: SubtitleEncoding = SubtitleEncoding.AUTO,
    val audioOutput: AudioOutput = AudioOutput.AUTO,
    val bufferSize: BufferSize = BufferSize.MEDIUM,
    val syncId: String = "",
)
