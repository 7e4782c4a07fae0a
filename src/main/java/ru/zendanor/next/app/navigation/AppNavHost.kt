/*
 * Builds the app's navigation graph and wires every route to its screen composable. The auth
 * session, last-playback snapshot and favourite keys are collected once at the top. The library
 * and TV view models are also created there, so every destination reads the same values and
 * instances. Each route hands its entry and the shared objects to its destination body.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.update.UpdateInfo
import ru.zendanor.next.feature.library.LibraryViewModel
import ru.zendanor.next.feature.tv.TvViewModel

@Composable
fun AppNavHost(
    navController: NavHostController,
    selectionStore: ContentSelectionStore,
    authManager: AuthManager,
    lastPlaybackStore: LastPlaybackStore,
    playbackRequestStore: PlaybackRequestStore,
    update: UpdateInfo?,
    onDismissUpdate: (UpdateInfo) -> Unit,
    startDestination: String = "home",
    modifier: Modifier = Modifier
) {
    // session is null when nobody is signed in, which makes userName and account below null as
    // well.
    val sessionState = authManager.session.collectAsState()
    val lastPlaybackState = lastPlaybackStore.snapshot.collectAsState()
    // hiltViewModel is called outside NavHost, so it uses the view model store owner around the
    // graph rather than a destination's back-stack entry. Home, catalog, detail, library and
    // search therefore share one LibraryViewModel.
    val libraryViewModel: LibraryViewModel = hiltViewModel()
    // Collected once here and passed down, so catalog, detail and search see the same favourite
    // set that onFavoriteToggle updates.
    val favoriteKeysState = libraryViewModel.favoriteKeys.collectAsState()
    // Created at graph level like the library view model, so the tv route gets the same
    // TvViewModel each time it is shown.
    val tvViewModel: TvViewModel = hiltViewModel()
    val context = LocalContext.current
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        composable("home") {
            AppNavHostHomeContent(
                selectionStore, navController, sessionState, libraryViewModel, update, onDismissUpdate,
                lastPlaybackState, playbackRequestStore, context, favoriteKeysState,
            )(this, it)
        }
        // section is a required string path argument; the catalog screen gets the shared view
        // model and favourite keys.
        composable(
            route = "catalog/{section}",
            arguments = listOf(navArgument("section") { type = NavType.StringType })
        ) {
            CatalogRoute(navController, it, libraryViewModel, favoriteKeysState, selectionStore)
        }
        // title is an optional query argument defaulting to an empty string, so detail routes
        // without ?title= still match.
        composable(
            route = "detail/{section}/{id}?title={title}",
            arguments = listOf(
                navArgument("section") { type = NavType.StringType },
                navArgument("id") { type = NavType.StringType },
                navArgument("title") {
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) {
            DetailRoute(navController, it, libraryViewModel, favoriteKeysState, selectionStore, context)
        }
        // Both section and letter are required path segments.
        composable(
            route = "alphabet/{section}/{letter}",
            arguments = listOf(
                navArgument("section") { type = NavType.StringType },
                navArgument("letter") { type = NavType.StringType }
            )
        ) {
            AppNavHostAlphabetContent(navController, selectionStore)(this, it)
        }
        // The graph-level TvViewModel is passed in rather than created per entry.
        composable("tv") {
            TvRoute(it, navController, tvViewModel, context)
        }
        composable("tv/channel") {
            TvChannelRoute(it, navController, context)
        }
        // The library screen receives the last-playback snapshot collected above and the shared
        // playback request store.
        composable("library") {
            LibraryRoute(it, navController, selectionStore, libraryViewModel, lastPlaybackState, playbackRequestStore, context)
        }
        // Search shares the library view model and favourite keys with catalog and detail, so a
        // toggle in one shows up in the others.
        composable("search") {
            SearchDestinationContent(selectionStore, navController, libraryViewModel, favoriteKeysState)(this, it)
        }
        composable("about") {
            AboutDestinationContent(navController)(this, it)
        }
        composable("video-servers") {
            VideoServersDestinationContent(navController, context)(this, it)
        }
        composable("messages") {
            MessagesDestinationContent(navController)(this, it)
        }
        composable("auth") {
            with(AuthRoute(navController)) { invoke(it) }
        }
        composable("settings") {
            with(SettingsRoute(navController)) { invoke(it) }
        }
        // title is a required path argument here, unlike the optional title on the detail route.
        composable(
            route = "soon/{title}",
            arguments = listOf(navArgument("title") { type = NavType.StringType })
        ) {
            SoonScreen(it.arguments?.getString("title").orEmpty())
        }
    }
}
