/*
 * Wires the TV list screen to navigation: opening a channel goes to the channel route, playing one
 * launches the player activity, and back navigates to auth instead of popping the stack.
 */
package ru.zendanor.next.app.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.feature.player.PlayerActivity
import ru.zendanor.next.feature.tv.TvScreen
import ru.zendanor.next.feature.tv.TvViewModel

@Composable
internal fun TvRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
    tvViewModel: TvViewModel,
    context: Context
) {
    TvScreen(
        viewModel = tvViewModel,
        onBack = { navController.navigate("auth") },
        onOpenChannel = { channel ->
            tvViewModel.openChannel(channel)
            navController.navigate("tv/channel")
        },
        onPlayChannel = { channel ->
            if (tvViewModel.playLive(channel)) {
                // Launched only when playLive returns true, and the Intent holds no extras.
                context.startActivity(Intent(context, PlayerActivity::class.java))
            }
        }
    )
}
