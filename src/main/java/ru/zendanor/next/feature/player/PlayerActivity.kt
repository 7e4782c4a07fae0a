/*
 * The activity that hosts the player. Every screen starts it with a plain Intent after filling
 * PlaybackRequestStore, so it reads no extras: its PlayerViewModel consumes the stored request. It
 * shows PlayerScreen with the important-message host above it, and tells the view model when the
 * activity starts and stops, so playback pauses while the activity is hidden.
 */
package ru.zendanor.next.feature.player

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ru.zendanor.next.core.messages.ImportantMessageManager
import ru.zendanor.next.feature.messages.ImportantMessageHost

@AndroidEntryPoint(ComponentActivity::class)
class PlayerActivity : Hilt_PlayerActivity() {
    @Inject lateinit var importantMessageManager: ImportantMessageManager

    private val viewModel: PlayerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PlayerScreen(viewModel = viewModel, onExit = { finish() })
            ImportantMessageHost(importantMessageManager)
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onHostStart()
    }

    override fun onStop() {
        viewModel.onHostStop()
        super.onStop()
    }
}
