/*
 * Renders the settings destination by obtaining three Hilt-provided view models, for auth,
 * settings and updates, and passing them to SettingsScreen. Its navigation callbacks push further
 * destinations onto the held NavHostController by route string.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ru.zendanor.next.feature.auth.AuthViewModel
import ru.zendanor.next.feature.settings.SettingsScreen
import ru.zendanor.next.feature.settings.SettingsViewModel
import ru.zendanor.next.feature.settings.UpdateViewModel

/** Content of the settings destination, linking to the auth, about and messages routes. */
class SettingsRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // An AuthViewModel is requested here too. Each destination's entry has its own view model
        // store, so this instance is separate from the one AuthRoute obtains.
        val authVm: AuthViewModel = hiltViewModel()
        val settingsVm: SettingsViewModel = hiltViewModel()
        val updateVm: UpdateViewModel = hiltViewModel()
        SettingsScreen(
            authViewModel = authVm,
            settingsViewModel = settingsVm,
            updateViewModel = updateVm,
            onNavigateAuth = { navController.navigate("auth") },
            onNavigateAbout = { navController.navigate("about") },
            onNavigateMessages = { navController.navigate("messages") }
        )
    }
}
