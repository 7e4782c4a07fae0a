/*
 * Connects the library screen's callbacks to selection, navigation and playback. Favorites are put
 * in the selection store and opened on the detail route. History, TV and DLNA items go through the
 * view model's play methods, which return whether the player activity should start. Restoring the
 * last playback puts a snapshot request into the playback request store before launching the
 * player.
 */
package ru.zendanor.next.app.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.feature.library.LibraryScreen
import ru.zendanor.next.feature.library.LibraryViewModel
import ru.zendanor.next.feature.player.PlayerActivity

@Composable
internal fun LibraryRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
    selectionStore: ContentSelectionStore,
    libraryViewModel: LibraryViewModel,
    lastPlaybackState: State<LastPlaybackSnapshot?>,
    playbackRequestStore: PlaybackRequestStore,
    context: Context
) {
    LibraryScreen(
        viewModel = libraryViewModel,
        onFavoriteClick = { item ->
            selectionStore.select(item)
            navController.navigate(Destinations.detail(item.section.apiName, item.id, item.title))
        },
        onHistoryClick = { historyItem ->
            val played = libraryViewModel.playHistory(historyItem)
            if (played) {
                context.startActivity(Intent(context, PlayerActivity::class.java))
            } else {
                // When playHistory returns false, a minimal ContentItem is rebuilt from the
                // history entry's id, section, title and image, so the detail screen can be opened
                // instead.
                val fallbackItem = ContentItem(
                    id = historyItem.contentId,
                    section = historyItem.section,
                    title = historyItem.contentTitle,
                    imageUrl = historyItem.imageUrl
                )
                // The item is selected before navigating, in the same order as a favorite click.
                selectionStore.select(fallbackItem)
                navController.navigate(Destinations.detail(fallbackItem.section.apiName, fallbackItem.id, fallbackItem.title))
            }
        },
        onTvChannelClick = { channel ->
            val played = libraryViewModel.playTvChannel(channel)
            if (played) {
                context.startActivity(Intent(context, PlayerActivity::class.java))
            }
        },
        lastPlayback = lastPlaybackState.value,
        onRestoreLastPlayback = {
            lastPlaybackState.value?.let { snapshot ->
                playbackRequestStore.set(
                    PlaybackRequest.Snapshot(snapshot)
                )
                // This runs only when a snapshot exists at click time. The request is stored
                // before the launch, and the Intent carries no extras.
                context.startActivity(Intent(context, PlayerActivity::class.java))
            }
        },
        onDlnaFavoriteClick = { favorite ->
            if (favorite.isContainer) {
                // Container favorites are browsed on the video servers screen rather than played.
                navController.navigate("video-servers")
            } else {
                val played = libraryViewModel.playDlnaFavorite(favorite)
                if (played) {
                    // A false result from playDlnaFavorite does nothing.
                    context.startActivity(Intent(context, PlayerActivity::class.java))
                }
            }
        }
    )
}
