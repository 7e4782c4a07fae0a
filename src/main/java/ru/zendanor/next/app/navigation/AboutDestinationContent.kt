/*
 * Shows the about screen backed by a Hilt view model, and its only exit pops the navigation back
 * stack.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.feature.settings.AboutScreen
import ru.zendanor.next.feature.settings.AboutViewModel

internal class AboutDestinationContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Obtained per view model store owner, so recomposition keeps the same view model instead
        // of creating a new one.
        val viewModel: AboutViewModel = hiltViewModel()
        AboutScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
    }
}
