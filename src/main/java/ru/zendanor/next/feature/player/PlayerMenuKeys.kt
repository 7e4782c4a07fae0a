/*
 * Key-downs for the two menus PlayerScreen hands every key to while one is open: the source menu,
 * opened with Menu, and the audio or subtitle track menu. Keys a menu does not use are swallowed.
 */
package ru.zendanor.next.feature.player

import androidx.compose.ui.input.key.Key

/**
 * LEFT and RIGHT move along the source row and OK opens or plays the focused row. BACK goes up one
 * browser level, and at the top level it closes the menu.
 */
fun handleSourceMenuKey(key: Key, viewModel: PlayerViewModel) {
    when (key) {
        Key.DirectionLeft -> viewModel.moveSource(-1)
        Key.DirectionRight -> viewModel.moveSource(1)
        Key.Enter, Key.DirectionCenter -> viewModel.activateSource()
        Key.Back, Key.Escape -> if (viewModel.state.value.sourceDepth > 0) viewModel.sourceUp() else viewModel.closeOverlay()
    }
}

/**
 * The labels lie in one row, so LEFT and RIGHT move as UP and DOWN do. OK picks the focused track
 * and BACK closes the menu.
 */
fun handleTrackMenuKey(key: Key, viewModel: PlayerViewModel) {
    when (key) {
        Key.DirectionUp, Key.DirectionLeft -> viewModel.moveTrackMenu(-1)
        Key.DirectionDown, Key.DirectionRight -> viewModel.moveTrackMenu(1)
        Key.Enter, Key.DirectionCenter -> viewModel.selectTrackMenu()
        Key.Back, Key.Escape -> viewModel.closeTrackMenu()
    }
}
