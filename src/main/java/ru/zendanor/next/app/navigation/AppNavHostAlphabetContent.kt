/*
 * Builds the alphabet destination: a callable class holding the NavHostController and
 * ContentSelectionStore, whose composable invoke gets an AlphabetViewModel and hands
 * AlphabetScreen remembered back and open-item callbacks.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.zendanor.next.core.data.ContentSelectionStore
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.feature.alphabet.AlphabetScreen
import ru.zendanor.next.feature.alphabet.AlphabetViewModel

internal class AppNavHostAlphabetContent(
    private val navController: NavHostController,
    private val selectionStore: ContentSelectionStore,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val alphabetViewModel: AlphabetViewModel = hiltViewModel()
        // popBackStack returns a Boolean; the trailing Unit gives the lambda the type () -> Unit.
        val openBack = remember(navController) { { navController.popBackStack(); Unit } }
        // As on the home screen, the item is stored before navigating, because the detail route
        // holds only the section's apiName, the id and the title.
        val openDetail = remember(selectionStore, navController) {
            { item: ContentItem ->
                selectionStore.select(item)
                navController.navigate(Destinations.detail(item.section.apiName, item.id, item.title))
            }
        }
        AlphabetScreen(
            viewModel = alphabetViewModel,
            onBack = openBack,
            onOpenItem = openDetail,
        )
    }
}
