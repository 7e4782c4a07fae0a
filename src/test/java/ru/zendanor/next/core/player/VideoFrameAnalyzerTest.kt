/*
 * Checks how VideoFrameAnalyzer classifies sampled ARGB frames as visible, black or flat dark, and
 * that change between dark samples counts as moving video. The result pairs a visible flag and a
 * black flag with a reason text, and an empty sample list gives no frames.
 */
package ru.zendanor.next.core.player

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class VideoFrameAnalyzerTest {
    /**
     * Builds a 16-pixel frame by repeating the given colours in order.
     */
    private fun frame(vararg argb: Int) = IntArray(16) { argb[it % argb.size] }

    @Test
    fun blackFlatDarkAndVisibleFramesAreToldApart() {
        // Pixels at 0 and at 8 per channel both count as black.
        val black = frame(0xFF000000.toInt(), 0xFF080808.toInt())
        assertEquals(VideoFrameAnalysis(false, true, "black frames"), VideoFrameAnalyzer.analyze(listOf(black, black)))
        // A uniform frame at 16 per channel is neither visible nor black.
        assertEquals(VideoFrameAnalysis(false, false, "flat dark frames"), VideoFrameAnalyzer.analyze(listOf(frame(0xFF101010.toInt()))))
        // One channel at 10 is enough for the frame to count as visible.
        assertEquals(VideoFrameAnalysis(true, false, "visible pixels"), VideoFrameAnalyzer.analyze(listOf(frame(0xFF0A0000.toInt()))))
        assertEquals(VideoFrameAnalysis(true, false, "visible pixels"), VideoFrameAnalyzer.analyze(listOf(frame(0xFF404040.toInt()))))
        assertEquals(VideoFrameAnalysis(false, false, "no frames"), VideoFrameAnalyzer.analyze(emptyList()))
    }

    @Test
    fun changeBetweenDarkSamplesCountsAsMovingVideo() {
        val first = frame(0xFF000000.toInt())
        val second = frame(0xFF000000.toInt(), 0xFF080808.toInt())
        assertEquals(VideoFrameAnalysis(false, true, "black frames"), VideoFrameAnalyzer.analyze(listOf(second)))
        // Each frame alone is black, but half the pixels change by 8 per channel between the two,
        // and that counts as movement.
        assertEquals(VideoFrameAnalysis(true, false, "visible pixels"), VideoFrameAnalyzer.analyze(listOf(first, second)))
        // Decoder noise of one unit per channel is not movement.
        assertEquals(VideoFrameAnalysis(false, true, "black frames"), VideoFrameAnalyzer.analyze(listOf(first, frame(0xFF010101.toInt()))))
    }
}
