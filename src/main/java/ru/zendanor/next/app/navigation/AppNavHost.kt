/*
 * Builds the app's navigation graph and wires every route to its screen composable. The auth
 * session, last-playback snapshot and favourite keys are collected once at the top. The library
 * and TV view models are also created there, so every destination reads the same values and
 * instances. Home gets an inline HomeScreen with callbacks for top-level sections. Those callbacks
 * pop back to home and save or restore state, so switching sections keeps the back stack at home
 * plus one section. The other routes hand their arguments and shared objects to dedicated
 * AppNavHost* composables.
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
import ru.zendanor.next.app.AppRuntime
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.model.ContentSection
import ru.zendanor.next.core.model.PlaylistKind
import ru.zendanor.next.core.player.resume.LastPlaybackStore
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.update.UpdateInfo
import ru.zendanor.next.feature.home.AccountUi
import ru.zendanor.next.feature.home.HomeScreen
import ru.zendanor.next.feature.library.LibraryUiState
import ru.zendanor.next.feature.library.LibraryViewModel
import ru.zendanor.next.feature.library.ProgressEntry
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
    val session by authManager.session.collectAsState()
    val lastPlayback by lastPlaybackStore.snapshot.collectAsState()
    // hiltViewModel is called outside NavHost, so it uses the view model store owner around the
    // graph rather than a destination's back-stack entry. Home, catalog, detail, library and
    // search therefore share one LibraryViewModel.
    val libraryViewModel: LibraryViewModel = hiltViewModel()
    // Collected once here and passed down, so catalog, detail and search see the same favourite
    // set that onFavoriteToggle updates.
    val favoriteKeys by libraryViewModel.favoriteKeys.collectAsState()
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
            // Counter that onOpenAssistant increments and HomeScreen receives as
            // startAssistantToken; rememberSaveable keeps its value across recreation.
            var assistantToken by rememberSaveable { mutableIntStateOf(0) }
            val libraryState by libraryViewModel.uiState.collectAsStateWithLifecycle()
            // Keyed on libraryState, so sorting reruns only when the library state changes.
            // Entries without lastPlayedAt count as 0 and sort last, and take(24) keeps the newest
            // 24; 30 entries give 24. Any state other than Ready gives an empty list.
            val homeHistoryEntries = remember(libraryState) {
                when (val state = libraryState) {
                    is LibraryUiState.Ready ->
                        state.entries
                            .sortedByDescending { it.item.lastPlayedAt ?: 0L }
                            .take(24)
                    else -> emptyList<ProgressEntry>()
                }
            }
            HomeScreen(
                selectionStore = selectionStore,
                userName = session?.displayName,
                account = session?.let(AccountUi::fromSession),
                startAssistantToken = assistantToken,
                update = update,
                onDismissUpdate = onDismissUpdate,
                homeHistoryEntries = homeHistoryEntries,
                cloudPlaybackRequestStore = playbackRequestStore,
                onWatchReward = { AppRuntime.trackWatchRewardForCurrentUser(context) },
                onSelectSection = { section ->
                    if (section != ContentSection.HOME) {
                        // TV maps to the TV route, and LIBRARY and ONLINE both open the library
                        // with the LINKS playlist key. Every other section goes to its catalog
                        // route, built from the enum name. HOME is excluded by the check above, so
                        // it never navigates.
                        val route = when (section) {
                            ContentSection.TV -> ScreenRoutes.TV
                            ContentSection.LIBRARY,
                            ContentSection.ONLINE -> ScreenRoutes.library(PlaylistKind.LINKS.key)
                            else -> ScreenRoutes.catalog(section.name)
                        }
                        // Popping to home with saveState, plus restoreState, keeps only home
                        // beneath the chosen section. Re-selecting a section brings back its saved
                        // stack, and launchSingleTop prevents a duplicate when it is already on
                        // top.
                        navController.navigate(route) {
                            popUpTo(ScreenRoutes.HOME) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                },
                onFavoriteToggle = libraryViewModel::toggleFavorite,
                onOpenTv = {
                    navController.navigate(ScreenRoutes.TV) {
                        // Same stack policy as the section switch, so the TV reached from the
                        // shortcut and from the section bar share saved state.
                        popUpTo(ScreenRoutes.HOME) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                onOpenSearch = { navController.navigate(ScreenRoutes.SEARCH) },
                onOpenLibrary = {
                    navController.navigate(ScreenRoutes.library(PlaylistKind.LINKS.key)) {
                        // Same policy again, so the library shortcut and the LIBRARY or ONLINE
                        // sections reach one saved library stack.
                        popUpTo(ScreenRoutes.HOME) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                onOpenAuth = { navController.navigate(ScreenRoutes.AUTH) },
                onOpenAbout = { navController.navigate(ScreenRoutes.ABOUT) },
                onOpenVideoServers = { navController.navigate(ScreenRoutes.VIDEO_SERVERS) },
                onOpenAssistant = {
                    navController.navigate(ScreenRoutes.HOME) {
                        // Clears everything above home and, through launchSingleTop, reuses the
                        // existing home entry. There is no restoreState, and the token is
                        // incremented only after navigation is requested.
                        popUpTo(ScreenRoutes.HOME) { saveState = true }
                        launchSingleTop = true
                    }
                    assistantToken++
                },
                onOpenMessages = { navController.navigate(ScreenRoutes.MESSAGES) },
                onOpenSettings = { navController.navigate(ScreenRoutes.SETTINGS) }
            )
        }
        // section is a required string path argument; the catalog screen gets the shared view
        // model and favourite keys.
        composable(
            route = "catalog/{section}",
            arguments = listOf(navArgument("section") { type = NavType.StringType })
        ) {
            AppNavHostCatalog(
                selectionStore = selectionStore,
                navController = navController,
                libraryViewModel = libraryViewModel,
                favoriteKeys = favoriteKeys
            )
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
            AppNavHostDetail(
                selectionStore = selectionStore,
                libraryViewModel = libraryViewModel,
                navController = navController,
                context = context,
                favoriteKeys = favoriteKeys
            )
        }
        // Both section and letter are required path segments.
        composable(
            route = "alphabet/{section}/{letter}",
            arguments = listOf(
                navArgument("section") { type = NavType.StringType },
                navArgument("letter") { type = NavType.StringType }
            )
        ) {
            AppNavHostAlphabet(navController, selectionStore)
        }
        // The graph-level TvViewModel is passed in rather than created per entry.
        composable("tv") {
            AppNavHostTv(
                tvViewModel = tvViewModel,
                navController = navController,
                context = context
            )
        }
        composable("tv/channel") {
            AppNavHostTvChannel(navController, context)
        }
        // The library screen receives the last-playback snapshot collected above and the shared
        // playback request store.
        composable("library") {
            AppNavHostLibrary(
                libraryViewModel = libraryViewModel,
                selectionStore = selectionStore,
                navController = navController,
                context = context,
                lastPlaybackSnapshot = lastPlayback,
                cloudPlaybackRequestStore = playbackRequestStore
            )
        }
        // Search shares the library view model and favourite keys with catalog and detail, so a
        // toggle in one shows up in the others.
        composable("search") {
            AppNavHostSearch(
                selectionStore = selectionStore,
                navController = navController,
                libraryViewModel = libraryViewModel,
                favoriteKeys = favoriteKeys
            )
        }
        composable("about") {
            AppNavHostAbout(navController)
        }
        composable("video-servers") {
            AppNavHostVideoServers(navController, context)
        }
        composable("messages") {
            AppNavHostMessages(navController)
        }
        composable("auth") {
            AppNavHostAuth(navController)
        }
        composable("settings") {
            AppNavHostSettings(navController)
        }
        // title is a required path argument here, unlike the optional title on the detail route.
        composable(
            route = "soon/{title}",
            arguments = listOf(navArgument("title") { type = NavType.StringType })
        ) {
            AppNavHostSoon()
        }
    }
}
