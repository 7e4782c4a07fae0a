/*
 * Shows the messages screen with a Hilt-provided view model, and its back action simply pops the
 * navigation back stack.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.feature.messages.MessagesScreen
import ru.zendanor.next.feature.messages.MessagesViewModel

internal class MessagesDestinationContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Resolved for the current view model store owner, so recomposition reuses the same view
        // model.
        val msgVm: MessagesViewModel = hiltViewModel()
        MessagesScreen(viewModel = msgVm, onBack = { navController.popBackStack() })
    }
}
