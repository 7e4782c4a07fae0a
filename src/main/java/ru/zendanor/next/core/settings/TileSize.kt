/*
 * Tile sizes with display labels and column counts: LARGE uses 2, MEDIUM 3.
 */
package ru.zendanor.next.core.settings

enum class TileSize(val label: String, val columns: Int) {
    LARGE("Крупные", 2),
    MEDIUM("Средние", 3),
}
