/*
 * Samples the on-screen video output to tell whether it shows a picture. On the main thread it
 * searches depth-first beneath the given root for a SurfaceView, else a TextureView. It grabs up
 * to three downscaled 64x36 frames 350 ms apart and hands the successful ones to
 * VideoFrameAnalyzer. When a stage fails, it returns an analysis with both flags false and a
 * reason.
 */
package ru.zendanor.next.core.player

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object VideoFrameProbe {
    private const val SAMPLE_WIDTH = 64
    private const val SAMPLE_HEIGHT = 36
    private const val SAMPLES = 3
    private const val SAMPLE_DELAY_MS = 350L

    /**
     * Runs on Dispatchers.Main because the view-tree traversal and TextureView.getBitmap touch
     * views, and the delays suspend rather than block.
     */
    suspend fun probe(root: View?): VideoFrameAnalysis = withContext(Dispatchers.Main) {
        // PixelCopy needs API 24, so older devices are reported as unprobed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return@withContext VideoFrameAnalysis(false, false, "PixelCopy requires API 24")
        }
        if (root == null) {
            return@withContext VideoFrameAnalysis(false, false, "video view unavailable")
        }
        // Both lookups run, but a found SurfaceView is always used in preference to a TextureView.
        val surface = findSurfaceView(root)
        val texture = findTextureView(root)
        if (surface == null && texture == null) {
            return@withContext VideoFrameAnalysis(false, false, "video surface unavailable")
        }

        val frames = mutableListOf<IntArray>()
        repeat(SAMPLES) { index ->
            if (index > 0) delay(SAMPLE_DELAY_MS)
            val pixels = when {
                surface != null -> captureSurface(surface)
                texture != null -> captureTexture(texture)
                else -> null
            }
            // Failed captures are dropped, so the analyzer may receive fewer than three frames.
            if (pixels != null) frames += pixels
        }
        if (frames.isEmpty()) VideoFrameAnalysis(false, false, "frame probe failed")
        else VideoFrameAnalyzer.analyze(frames)
    }

    /**
     * Wraps the callback-based PixelCopy in a suspend call. The surface content is scaled into a
     * 64x36 ARGB_8888 bitmap and read out as a 2304-int array, or null on any non-success result.
     */
    private suspend fun captureSurface(view: SurfaceView): IntArray? = suspendCancellableCoroutine { continuation ->
        val bitmap = Bitmap.createBitmap(SAMPLE_WIDTH, SAMPLE_HEIGHT, Bitmap.Config.ARGB_8888)
        try {
            PixelCopy.request(
                view,
                bitmap,
                { result ->
                    val pixels = if (result == PixelCopy.SUCCESS) {
                        IntArray(SAMPLE_WIDTH * SAMPLE_HEIGHT).also { buffer ->
                            bitmap.getPixels(buffer, 0, SAMPLE_WIDTH, 0, 0, SAMPLE_WIDTH, SAMPLE_HEIGHT)
                        }
                    } else null
                    // The bitmap is recycled once pixels are copied, on both success and failure.
                    bitmap.recycle()
                    // isActive avoids resuming a coroutine that was cancelled while the copy was
                    // pending.
                    if (continuation.isActive) continuation.resume(pixels)
                },
                Handler(Looper.getMainLooper())
            )
        } catch (error: Throwable) {
            // request can throw synchronously, in which case the bitmap is freed and the capture
            // reports null.
            bitmap.recycle()
            if (continuation.isActive) continuation.resume(null)
        }
    }

    private fun captureTexture(view: TextureView): IntArray? {
        // getBitmap may return null, for example before the texture is available, and any
        // exception is also turned into null.
        val bitmap = runCatching { view.getBitmap(SAMPLE_WIDTH, SAMPLE_HEIGHT) }.getOrNull() ?: return null
        // The buffer is sized from the returned bitmap rather than from the requested 64x36.
        return IntArray(bitmap.width * bitmap.height).also { pixels ->
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            bitmap.recycle()
        }
    }

    /**
     * Searches depth-first in child order and returns the first SurfaceView found, including root
     * itself.
     */
    private fun findSurfaceView(view: View?): SurfaceView? {
        if (view == null) return null
        if (view is SurfaceView) return view
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                findSurfaceView(view.getChildAt(index))?.let { return it }
            }
        }
        return null
    }

    /**
     * Same depth-first search as findSurfaceView, but for a TextureView.
     */
    private fun findTextureView(view: View?): TextureView? {
        if (view == null) return null
        if (view is TextureView) return view
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                findTextureView(view.getChildAt(index))?.let { return it }
            }
        }
        return null
    }
}
