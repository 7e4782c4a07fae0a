/*
 * Renders the auth destination by giving AuthScreen a Hilt-provided AuthViewModel and exit
 * callbacks bound to the held NavHostController.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ru.zendanor.next.feature.auth.AuthScreen
import ru.zendanor.next.feature.auth.AuthViewModel

/** Content of the "auth" destination; both close and back pop the back stack. */
class AuthRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Inside a NavHost, hiltViewModel() ties the view model to this back stack entry, so it
        // survives recomposition until the entry is popped.
        val vm: AuthViewModel = hiltViewModel()
        AuthScreen(
            viewModel = vm,
            onClose = { navController.popBackStack() },
            onBack = { navController.popBackStack() }
        )
    }
}
