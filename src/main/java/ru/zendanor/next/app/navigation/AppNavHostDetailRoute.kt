/*
 * Renders the detail destination from the section, id and title route arguments. It prefers the
 * full item cached in the ContentSelectionStore and otherwise builds a minimal ContentItem from
 * the arguments. Favorite status comes from matching a section-and-id key against the shared
 * favorite set. Playing launches PlayerActivity as a separate activity instead of a navigation
 * destination.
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
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.feature.detail.DetailScreen
import ru.zendanor.next.feature.detail.DetailViewModel
import ru.zendanor.next.feature.library.LibraryViewModel
import ru.zendanor.next.feature.player.PlayerActivity

@Composable
internal fun AnimatedContentScope.DetailRoute(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    libraryViewModel: LibraryViewModel,
    favoriteKeys: State<Set<String>>,
    selectionStore: ContentSelectionStore,
    context: Context,
) {
    val viewModel: DetailViewModel = hiltViewModel()
    // When the section argument is absent, the route falls back to the series section.
    val sectionName = backStackEntry.arguments?.getString("section") ?: Section.SERIES.apiName
    val detailSection = Section.fromApiName(sectionName)
    val id = backStackEntry.arguments?.getString("id") ?: ""
    val title = backStackEntry.arguments?.getString("title") ?: ""
    // With no cached item, route detail/s/42?title=X yields ContentItem(id="42",
    // section=fromApiName("s"), title="X"), so the screen still has an id, section and title.
    val item = selectionStore.get(id) ?: ContentItem(id = id, section = detailSection, title = title)
    val detailKeys = favoriteKeys.value
    // Favorite keys have the form apiName:id, so api name s and id 42 are looked up as "s:42".
    val isFav = detailKeys.contains("${detailSection.apiName}:$id")
    // Keyed on item as well, so the toggle always targets the item currently shown.
    val onToggle = remember(libraryViewModel, item) { { libraryViewModel.toggleFavorite(item) } }
    val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
    val onPlay = remember(context) { { context.startActivity(Intent(context, PlayerActivity::class.java)) } }
    DetailScreen(
        viewModel = viewModel,
        isFavorite = isFav,
        onToggleFavorite = onToggle,
        onBackClick = onBack,
        onPlayServer = onPlay,
    )
}
