/*
 * Renders the search destination with a search view model resolved through Hilt. Picking a result
 * stores the item in the shared selection store and then navigates to its detail route built from
 * section API name, id and title. Letters open the alphabet listing for "all", and favorite
 * toggles go to the library view model.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.feature.library.LibraryViewModel
import ru.zendanor.next.feature.search.SearchScreen
import ru.zendanor.next.feature.search.SearchViewModel

internal class SearchDestinationContent(
    private val selectionStore: ContentSelectionStore,
    private val navController: NavHostController,
    private val libraryViewModel: LibraryViewModel,
    private val favoriteKeys: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Resolved from the current view model store owner, so recompositions of this destination
        // reuse one instance.
        val vm: SearchViewModel = hiltViewModel()
        SearchScreen(
            viewModel = vm,
            onOpenDetail = { item ->
                selectionStore.select(item)
                navController.navigate(Destinations.detail(item.section.apiName, item.id, item.title))
            },
            onOpenAlphabet = { letter -> navController.navigate(Destinations.alphabet("all", letter)) },
            favoriteKeys = favoriteKeys.value,
            onToggleFavorite = libraryViewModel::toggleFavorite,
        )
    }
}
