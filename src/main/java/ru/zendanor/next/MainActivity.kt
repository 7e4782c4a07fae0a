/*
 * The launcher activity. It shows the splash, then the adaptive navigation shell with the app's
 * navigation graph, themed from the settings, with important messages over it. While the resume
 * setting is on, the last playback is reopened after the splash unless the user presses a key or
 * touches the screen first.
 */
package ru.zendanor.next

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import ru.zendanor.next.app.navigation.AdaptiveScaffold
import ru.zendanor.next.app.navigation.AppNavHost
import ru.zendanor.next.app.navigation.isTelevision
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.messages.ImportantMessageManager
import ru.zendanor.next.core.network.ConnectivityMonitor
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.core.settings.StartScreen
import ru.zendanor.next.core.ui.splash.SplashAnimation
import ru.zendanor.next.core.ui.theme.LocalIsTelevision
import ru.zendanor.next.core.ui.theme.LocalTileSize
import ru.zendanor.next.core.ui.theme.ZendanorTheme
import ru.zendanor.next.core.update.UpdateMonitor
import ru.zendanor.next.feature.messages.ImportantMessageHost
import ru.zendanor.next.feature.player.StartupResumeEffect

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * These stores and managers are passed into the navigation graph, the message host and the
     * resume effect; the activity itself only reads settings and the update state from them.
     */
    @Inject lateinit var selectionStore: ContentSelectionStore
    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var lastPlaybackStore: LastPlaybackStore
    @Inject lateinit var connectivityMonitor: ConnectivityMonitor
    @Inject lateinit var playbackRequestStore: PlaybackRequestStore
    @Inject lateinit var importantMessageManager: ImportantMessageManager
    @Inject lateinit var updateMonitor: UpdateMonitor

    /** Set by the first key press or touch, which cancels the automatic resume. */
    private val userInteracted = MutableStateFlow(false)

    /**
     * The whole UI is set once here, and recomposition drives everything after that: the splash
     * first, then the shell, with the resume effect composed alongside both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The whole tree recomposes whenever the settings change, so theme, tile size and the
            // resume switch apply at once.
            val settings by settingsRepository.settings.collectAsState()
            // Whatever the monitor currently offers is handed to AppNavHost together with dismiss
            // as its handler.
            val update by updateMonitor.available.collectAsState()
            val context = LocalContext.current
            // Because this is saved state, a configuration change after the splash goes straight
            // to the shell instead of replaying the splash.
            var splashFinished by rememberSaveable { mutableStateOf(false) }
            // The start screen is read once, so changing the setting takes effect on the next start.
            val startDestination = remember { if (settings.startScreen == StartScreen.TV) "tv" else "home" }
            // isTelevision is evaluated again on each recomposition of this block, not cached.
            CompositionLocalProvider(
                LocalIsTelevision provides isTelevision(context),
                LocalTileSize provides settings.tileSize,
            ) {
                ZendanorTheme(settings.theme) {
                    // Until SplashAnimation reports it has finished, only the splash is composed;
                    // the nav controller and the graph do not exist yet.
                    if (!splashFinished) {
                        SplashAnimation(onFinished = { splashFinished = true })
                    } else {
                        // The controller is created only once the splash ends, so its back stack
                        // starts at startDestination when the shell first appears.
                        val navController = rememberNavController()
                        // The message host is drawn after the scaffold in the Box, so messages
                        // appear above every screen.
                        Box {
                            AdaptiveScaffold(navController) { padding ->
                                AppNavHost(
                                    navController = navController,
                                    selectionStore = selectionStore,
                                    authManager = authManager,
                                    lastPlaybackStore = lastPlaybackStore,
                                    playbackRequestStore = playbackRequestStore,
                                    update = update,
                                    onDismissUpdate = updateMonitor::dismiss,
                                    startDestination = startDestination,
                                    modifier = Modifier.padding(padding),
                                )
                            }
                            ImportantMessageHost(importantMessageManager)
                        }
                    }
                    // The effect sits outside the splash branch, so it is already composed during
                    // the splash and learns when that ends through splashFinished; turning the
                    // setting off removes it from composition.
                    if (settings.resumePlayback) {
                        StartupResumeEffect(
                            lastPlaybackStore,
                            connectivityMonitor,
                            playbackRequestStore,
                            userInteracted,
                            splashFinished,
                            context,
                        )
                    }
                }
            }
        }
    }

    /**
     * Every key event, including key-ups and system keys, sets the flag before normal dispatch;
     * nothing sets it back to false, so once the resume is cancelled it stays cancelled for this
     * activity instance.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        userInteracted.value = true
        return super.dispatchKeyEvent(event)
    }

    /**
     * Any touch, even one that nothing on screen consumes, cancels the resume in the same way.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        userInteracted.value = true
        return super.dispatchTouchEvent(ev)
    }
}
