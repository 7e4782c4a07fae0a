/*
 * Hosts the video server list screen. Back pops the navigation stack, while opening the player
 * leaves navigation entirely and starts the player activity with an explicit intent that carries
 * no extras.
 */
package ru.zendanor.next.app.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.feature.player.PlayerActivity
import ru.zendanor.next.feature.videoservers.VideoServersScreen
import ru.zendanor.next.feature.videoservers.VideoServersViewModel

internal class VideoServersDestinationContent(
    private val navController: NavHostController,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Tied to the current view model store owner, so recompositions of this destination share
        // one instance.
        val viewModel: VideoServersViewModel = hiltViewModel()
        VideoServersScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() },
            onOpenPlayer = {
                context.startActivity(Intent(context, PlayerActivity::class.java))
            },
        )
    }
}
