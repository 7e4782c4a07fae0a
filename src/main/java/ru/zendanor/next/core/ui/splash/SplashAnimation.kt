/*
 * Picks and shows a splash screen, then calls onFinished once a fixed delay has passed.
 * SplashAnimation lists the bundled splash assets once and hands off to one of three private
 * composables: a muted video, an image, or a drawn letter inside a ring. Each one runs its own
 * timer in a LaunchedEffect and calls onFinished when it ends. All three draw on the same dark
 * full-screen background.
 */
package ru.zendanor.next.core.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import ru.zendanor.next.R

/**
 * Splash-заставка: позволяет подложить свою анимацию в `assets/splash/`.
 *
 * Поддерживаются файлы (по убыванию приоритета):
 *  1. `assets/splash/splash.mp4`  — видео, проигрывается через ExoPlayer (~5 сек).
 *  2. `assets/splash/splash.gif` / `.webp` / `.png` — анимированная/статичная картинка.
 *  3. Fallback: текущая векторная «V».
 */
@OptIn(UnstableApi::class)
@Composable
fun SplashAnimation(onFinished: () -> Unit) {
    val context = LocalContext.current
    // Listing runs once and is kept by remember. A failed listing or a null result both give an
    // empty list, which leads to the default splash.
    val assetFiles = remember {
        runCatching { context.assets.list("splash")?.toList() ?: emptyList() }.getOrDefault(emptyList())
    }
    val videoAsset = assetFiles.firstOrNull { it == "splash.mp4" }
    // Among gif, webp and png, whichever comes first in the listing wins. There is no fixed
    // priority between them.
    val imageAsset = assetFiles.firstOrNull { it in setOf("splash.gif", "splash.webp", "splash.png") }

    when {
        // A video is always chosen over any image when both are present.
        videoAsset != null -> VideoSplash(videoAsset, onFinished)
        imageAsset != null -> ImageSplash(imageAsset, onFinished)
        else -> DefaultSplash(onFinished)
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun VideoSplash(filename: String, onFinished: () -> Unit) {
    val context = LocalContext.current
    // This is set from the player's listener when the first video frame is rendered. It hides the
    // static logo overlay below.
    var videoReady by remember { mutableStateOf(false) }
    // The player is built once per composition and muted. The first-frame listener is attached
    // before prepare, so that callback cannot be missed.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            volume = 0f
            addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    videoReady = true
                }
            })
            setMediaItem(
                MediaItem.Builder()
                    .setUri("asset:///splash/$filename")
                    .build(),
            )
            prepare()
            playWhenReady = true
        }
    }
    // The player is released when this composable leaves the composition or the player key
    // changes.
    DisposableEffect(player) {
        onDispose { player.release() }
    }
    // The timer starts when the composable is composed, not when the first frame appears.
    // onFinished always fires after 5 seconds, whatever the video's real length or load time.
    LaunchedEffect(player) {
        delay(5_000)
        onFinished()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0E1013)),
        contentAlignment = Alignment.Center,
    ) {
        // factory makes the PlayerView once with no controls. update re-binds the same player on
        // each recomposition.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    this.player = player
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { it.player = player },
        )
        // Later Box children draw on top, so until the first frame this logo covers the
        // PlayerView.
        if (!videoReady) {
            // До первого кадра — статичный логотип.
            androidx.compose.foundation.Image(
                painter = androidx.compose.ui.res.painterResource(
                    R.drawable.splash_first_frame,
                ),
                contentDescription = "Zendanor Next",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
private fun ImageSplash(filename: String, onFinished: () -> Unit) {
    // The extension check ignores case. For example, "splash.webp" gives 5000 ms, while
    // "splash.png" falls through to 1500 ms.
    val duration = if (filename.endsWith(".webp", ignoreCase = true) ||
        filename.endsWith(".gif", ignoreCase = true)
    ) {
        // Анимированный — ждём целый «цикл» не зная точной длины; ставим 5 сек.
        5_000L
    } else {
        1_500L
    }
    // Keyed on filename, so the timer restarts only if a different file is passed.
    LaunchedEffect(filename) {
        delay(duration)
        onFinished()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0E1013)),
        contentAlignment = Alignment.Center,
    ) {
        // Локальный ресурс как placeholder — пока AsyncImage не загрузит
        // файл из assets, показываем логотип.
        val placeholder = androidx.compose.ui.res.painterResource(
            id = R.drawable.splash_first_frame,
        )
        // Coil loads the image from the app's assets through the android_asset file URI. The
        // placeholder logo is drawn until loading finishes.
        coil.compose.AsyncImage(
            model = "file:///android_asset/splash/$filename",
            contentDescription = "Zendanor Next",
            modifier = Modifier.fillMaxSize(),
            placeholder = placeholder,
        )
    }
}

@Composable
private fun DefaultSplash(onFinished: () -> Unit) {
    // The white letter's alpha starts fully transparent.
    val vAlpha = remember { Animatable(0f) }
    // Timeline: 500 ms wait, 120 ms fade to 1, then 250 ms hold, so onFinished fires about 870 ms
    // after start.
    LaunchedEffect(Unit) {
        delay(500)
        vAlpha.animateTo(1f, animationSpec = tween(durationMillis = 120))
        delay(250)
        onFinished()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0E1013)),
        contentAlignment = Alignment.Center,
    ) {
        // This is a 220 dp circle with a 6 dp ring in the theme's primary colour.
        Box(
            modifier = Modifier
                .size(220.dp)
                .clip(CircleShape)
                .background(Color(0xFF0E1013))
                .border(
                    width = 6.dp,
                    color = MaterialTheme.colorScheme.primary,
                    shape = CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The primary-coloured letter stays visible underneath throughout.
            Text(
                text = "V",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 132.sp,
                fontWeight = FontWeight.Black,
            )
            // This letter sits exactly on top of the primary one. As its alpha rises to 1, the
            // visible letter shifts from primary colour to white.
            Text(
                text = "V",
                color = Color.White,
                fontSize = 132.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.alpha(vAlpha.value),
            )
        }
    }
}
