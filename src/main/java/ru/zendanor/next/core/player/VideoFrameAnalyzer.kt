/*
 * Classifies sampled ARGB frames as showing video, as black, or as flat dark. Each frame's Rec.
 * 709 luma statistics decide whether it is black or visibly lit. Consecutive frames of the same
 * size are also compared channel by channel to detect motion. Visible content in any frame wins
 * over blackness in the final verdict.
 */
package ru.zendanor.next.core.player

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object VideoFrameAnalyzer {
    /**
     * A frame is black only if its mean luma is at most 14 and its spread is at most 8 levels.
     */
    private const val BLACK_MEAN = 14.0
    private const val BLACK_RANGE = 8
    /**
     * Any one of these visible thresholds, or a coloured pixel, marks a frame visible, so a frame
     * can fall between the two bands and be neither.
     */
    private const val VISIBLE_MEAN = 18.0
    private const val VISIBLE_RANGE = 14
    private const val VISIBLE_VARIANCE = 18.0
    /**
     * Per-channel difference between matching pixels of consecutive frames that counts as motion.
     */
    private const val FRAME_DIFF = 8

    fun analyze(frames: List<IntArray>): VideoFrameAnalysis {
        if (frames.isEmpty()) return VideoFrameAnalysis(false, false, "no frames")

        var anyVisible = false
        var allBlack = true
        var previous: IntArray? = null

        // Empty frames are skipped without updating previous, so the next frame is compared with
        // the last non-empty one. If every frame is empty, allBlack stays true and the result is
        // black frames.
        frames.forEach { frame ->
            if (frame.isEmpty()) return@forEach
            var min = 255
            var max = 0
            var sum = 0.0
            var sumSq = 0.0
            var colorful = false
            frame.forEach { argb ->
                val r = argb shr 16 and 0xFF
                val g = argb shr 8 and 0xFF
                val b = argb and 0xFF
                // Rec. 709 luma weights
                val luma = 0.2126 * r + 0.7152 * g + 0.0722 * b
                // Luma is truncated to int for min and max, so range is in whole levels while mean
                // and variance keep their fractions.
                min = min(min, luma.toInt())
                max = max(max, luma.toInt())
                sum += luma
                sumSq += luma * luma
                // Any pixel with unequal channels, however slight, makes the frame count as
                // visible.
                if (r != g || g != b) colorful = true
            }
            val count = frame.size.toDouble()
            val mean = sum / count
            // Population variance as E[x²] minus mean². For example, a frame of uniform grey
            // 16,16,16 gives mean 16, range 0 and variance 0, so it is neither black nor visible
            // and on its own yields flat dark frames.
            val variance = (sumSq / count) - (mean * mean)
            val range = max - min
            // A frame is black when it is both dark and nearly uniform.
            val frameBlack = mean <= BLACK_MEAN && range <= BLACK_RANGE

            if (!frameBlack) allBlack = false
            if (mean >= VISIBLE_MEAN || range >= VISIBLE_RANGE || variance >= VISIBLE_VARIANCE || colorful) {
                anyVisible = true
            }

            // Any noticeable change of a colour channel between consecutive samples means the
            // video is moving.
            previous?.let { earlier ->
                if (earlier.size == frame.size) {
                    for (index in frame.indices) {
                        // Shifts 0, 8 and 16 read blue, green and red, and alpha is ignored.
                        if ((0..16 step 8).any { shift -> abs((frame[index] shr shift and 0xFF) - (earlier[index] shr shift and 0xFF)) >= FRAME_DIFF }) {
                            anyVisible = true
                            allBlack = false
                            break
                        }
                    }
                }
            }
            previous = frame
        }

        // anyVisible is checked first, so motion or a single lit frame overrides black frames.
        return when {
            anyVisible -> VideoFrameAnalysis(true, false, "visible pixels")
            allBlack -> VideoFrameAnalysis(false, true, "black frames")
            else -> VideoFrameAnalysis(false, false, "flat dark frames")
        }
    }
}
