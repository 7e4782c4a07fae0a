/*
 * Hosts the single-channel screen with its own Hilt view model. Back pops the stack, and live or
 * archive playback starts the player activity only when the view model accepts the request.
 */
package ru.zendanor.next.app.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.feature.player.PlayerActivity
import ru.zendanor.next.feature.tv.TvChannelScreen
import ru.zendanor.next.feature.tv.TvChannelViewModel

@Composable
internal fun TvChannelRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
    context: Context
) {
    // hiltViewModel scopes this to the current ViewModelStoreOwner, which inside a NavHost is the
    // back stack entry.
    val viewModel = hiltViewModel<TvChannelViewModel>()
    TvChannelScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
        onPlayLive = {
            if (viewModel.playLive()) {
                context.startActivity(Intent(context, PlayerActivity::class.java))
            }
        },
        onPlayArchive = { item ->
            if (viewModel.playArchive(item)) {
                // A false result from playArchive leaves the screen as it is.
                context.startActivity(Intent(context, PlayerActivity::class.java))
            }
        }
    )
}
