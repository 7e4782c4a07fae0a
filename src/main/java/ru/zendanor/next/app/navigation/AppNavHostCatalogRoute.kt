/*
 * Renders the catalog destination, pairing a Hilt-provided CatalogViewModel with the shared
 * LibraryViewModel for favorites. Item clicks first put the item into the ContentSelectionStore
 * and then navigate to the detail route, so DetailRoute can find the full item by id. Letter
 * clicks open the alphabet route, and back pops the stack.
 */
package ru.zendanor.next.app.navigation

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
import ru.zendanor.next.feature.catalog.CatalogScreen
import ru.zendanor.next.feature.catalog.CatalogViewModel
import ru.zendanor.next.feature.library.LibraryViewModel

@Composable
internal fun AnimatedContentScope.CatalogRoute(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    libraryViewModel: LibraryViewModel,
    favoriteKeys: State<Set<String>>,
    selectionStore: ContentSelectionStore,
) {
    // hiltViewModel() scopes the view model to the current back stack entry, so each catalog entry
    // gets its own instance.
    val viewModel: CatalogViewModel = hiltViewModel()
    // Keyed on the store and controller so the same lambda instance survives recompositions and is
    // rebuilt only when either changes.
    val onItemClick = remember(selectionStore, navController) {
        { item: ContentItem ->
            selectionStore.select(item)
            navController.navigate(Destinations.detail(item.section.apiName, item.id, item.title))
        }
    }
    val onLetterClick = remember(navController) {
        { section: Section, letter: String ->
            navController.navigate(Destinations.alphabet(section.apiName, letter))
        }
    }
    // The explicit type turns popBackStack's Boolean result into Unit, which matches the
    // onBackClick parameter.
    val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
    // Reading the state here subscribes this route, so a favorite toggle anywhere recomposes it
    // with the new key set.
    val keys = favoriteKeys.value
    val toggle = remember(libraryViewModel) { libraryViewModel::toggleFavorite }
    CatalogScreen(
        viewModel = viewModel,
        onItemClick = onItemClick,
        onLetterClick = onLetterClick,
        onBack = onBack,
        favoriteKeys = keys,
        onToggleFavorite = toggle,
    )
}
