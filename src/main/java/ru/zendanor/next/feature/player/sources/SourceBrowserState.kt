package ru.zendanor.next.feature.player.sources

/**
 * State of the embedded source browser.
 *
 * [level] is the current browsing depth. [items] holds the current list
 * (channels / items / seasons / episodes / servers / videos). [selectedIndex]
 * is the focused row. [page] is the current page of the list.
 */
data class SourceBrowserState(
    val level: SourceLevel = SourceLevel.Root,
    val title: String = "Источники",
    val items: List<SourceItem> = emptyList(),
    val selectedIndex: Int = 0,
    val page: Int = 1,
    val isLoading: Boolean = false,
    val error: String? = null,
)
