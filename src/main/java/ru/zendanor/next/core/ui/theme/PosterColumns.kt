/*
 * Holds the tile size the settings choose, as a composition local the activity provides, and the
 * poster grid column count read from it.
 */
package ru.zendanor.next.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import ru.zendanor.next.core.settings.TileSize

/**
 * The settings' tile size; until something provides it, the default of AppSettings (LARGE).
 */
val LocalTileSize = staticCompositionLocalOf { TileSize.LARGE }

/** Columns of a poster grid for the current tile size. */
@Composable
fun posterColumns(): Int = LocalTileSize.current.columns
