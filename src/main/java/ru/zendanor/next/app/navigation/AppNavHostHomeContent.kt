/*
 * Builds the home destination of the navigation host: a callable class holds the app-level
 * dependencies, and its composable invoke gets a HomeViewModel and passes HomeScreen a set of
 * callbacks. Each callback is wrapped in remember, keyed on what it captures, so HomeScreen gets
 * the same lambda instances across recompositions until a key changes. Navigation callbacks all go
 * through the shared NavHostController. Opening an item first records it in the
 * ContentSelectionStore, and resuming playback hands a snapshot to the PlaybackRequestStore before
 * starting PlayerActivity. Session, favorites and last playback are read from State objects, so
 * changes in them recompose this content.
 */
package ru.zendanor.next.app.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.core.update.UpdateInfo
import ru.zendanor.next.feature.home.HomeScreen
import ru.zendanor.next.feature.home.HomeViewModel
import ru.zendanor.next.feature.library.LibraryViewModel
import ru.zendanor.next.feature.player.PlayerActivity

internal class AppNavHostHomeContent(
    private val selectionStore: ContentSelectionStore,
    private val navController: NavHostController,
    private val sessionState: State<AuthSession?>,
    private val libraryViewModel: LibraryViewModel,
    private val update: UpdateInfo?,
    private val onDismissUpdate: (UpdateInfo) -> Unit,
    private val lastPlaybackState: State<LastPlaybackSnapshot?>,
    private val playbackRequestStore: PlaybackRequestStore,
    private val context: Context,
    private val favoriteKeysState: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val homeViewModel: HomeViewModel = hiltViewModel()
        // The whole item goes into the selection store before navigating, because the detail route
        // carries only the section's apiName, the id and the title.
        val openDetail = remember(selectionStore, navController) {
            { item: ContentItem ->
                selectionStore.select(item)
                navController.navigate(Destinations.detail(item.section.apiName, item.id, item.title))
            }
        }
        val openCatalog = remember(navController) {
            { section: Section -> navController.navigate(Destinations.catalog(section.apiName)) }
        }
        val openTv = remember(navController) { { navController.navigate("tv") } }
        val openVideoServers = remember(navController) { { navController.navigate("video-servers") } }
        val openSearch = remember(navController) { { navController.navigate("search") } }
        val sessionTitle = sessionState.value?.title
        // Guests are sent to sign-in, signed-in users to settings.
        val openSettings = remember(sessionState, navController) {
            {
                // sessionState.value is read when the click happens, not when the lambda is
                // remembered, so signing in or out takes effect without a new lambda.
                if (sessionState.value == null) {
                    navController.navigate("auth")
                } else {
                    navController.navigate("settings")
                }
            }
        }
        val favoriteKeys = favoriteKeysState.value
        // Remembering the bound reference keeps one function instance per libraryViewModel instead
        // of making a new one on each recomposition.
        val toggleFavorite = remember(libraryViewModel) { libraryViewModel::toggleFavorite }
        val lastPlayback = lastPlaybackState.value
        // Keyed on update so the lambda captures the current value; when update is null a click
        // does nothing, otherwise it reports the dismissal and then opens settings.
        val dismissUpdate = remember<() -> Unit>(update, onDismissUpdate, navController) {
            {
                update?.let {
                    onDismissUpdate(it)
                    navController.navigate("settings")
                }
            }
        }
        val resumeLastPlayback = remember<() -> Unit>(lastPlaybackState, playbackRequestStore, context) {
            {
                // The snapshot is read at click time; with no snapshot nothing happens, otherwise
                // the request is stored first and the player activity is started after it.
                lastPlaybackState.value?.let { snapshot ->
                    playbackRequestStore.set(PlaybackRequest.Snapshot(snapshot))
                    context.startActivity(Intent(context, PlayerActivity::class.java))
                }
            }
        }
        HomeScreen(
            viewModel = homeViewModel,
            onItemClick = openDetail,
            onSectionClick = openCatalog,
            onTvClick = openTv,
            onVideoServersClick = openVideoServers,
            onSearchClick = openSearch,
            accountLabel = sessionTitle,
            onAccountClick = openSettings,
            favoriteKeys = favoriteKeys,
            onToggleFavorite = toggleFavorite,
            lastPlayback = lastPlayback,
            update = update,
            onOpenUpdate = dismissUpdate,
            onContinueLast = resumeLastPlayback,
        )
    }
}
