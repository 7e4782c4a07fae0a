/*
 * Draws a translucent overlay above the player with three stacked panels: a description of the
 * current item, a horizontal source browser, and playback controls. Every panel reads from one
 * PlayerUiState and sends user actions back through callbacks, so the overlay itself holds almost
 * no state. `state.block` decides which panel gets the highlighted border. The only state kept
 * locally is the browser's lazy list position, which follows the selected index. The controls
 * panel turns into an audio or subtitle track picker whenever `state.trackMenu` is set.
 */
package ru.zendanor.next.feature.player

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.zendanor.next.core.network.upgradeImageUrl
import ru.zendanor.next.core.player.PlayerController
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.feature.player.sources.SourceCategory
import ru.zendanor.next.feature.player.sources.SourceItem

/**
 * Splits the full-screen column among the three panels by weights 0.26, 0.44 and 0.30, which sum
 * to 1. Each panel is marked active by comparing `state.block` with its own OverlayBlock, so at
 * most one panel is highlighted at a time. `descriptionScroll` is created and owned by the caller,
 * so its position lives outside this composable and the caller can move it.
 */
@Composable
fun PlayerOverlay(
    state: PlayerUiState,
    controller: PlayerController?,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onSeekBy: (Long) -> Unit,
    onSelectEngine: (PlayerEngine) -> Unit,
    onSelectHardware: (Boolean) -> Unit,
    onSourceActivate: () -> Unit,
    onSourceMove: (Int) -> Unit,
    onSourceUp: () -> Unit,
    onSourceLongPress: () -> Unit,
    onOpenAudio: () -> Unit,
    onOpenSubtitles: () -> Unit,
    onTrackMove: (Int) -> Unit,
    onTrackSelect: () -> Unit,
    onTrackClose: () -> Unit,
    descriptionScroll: ScrollState,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        DescriptionBlock(
            state = state,
            active = state.block == OverlayBlock.DESCRIPTION,
            modifier = Modifier.weight(0.26f),
            scrollState = descriptionScroll,
        )
        SourceBrowserBlock(
            state = state,
            active = state.block == OverlayBlock.SOURCES,
            modifier = Modifier.weight(0.44f),
            onMove = onSourceMove,
            onActivate = onSourceActivate,
            onUp = onSourceUp,
            onLongPress = onSourceLongPress,
        )
        ControlsBlock(
            state = state,
            controller = controller,
            active = state.block == OverlayBlock.CONTROLS,
            modifier = Modifier.weight(0.30f),
            onPlayPause = onPlayPause,
            onSeek = onSeek,
            onSeekBy = onSeekBy,
            onSelectEngine = onSelectEngine,
            onSelectHardware = onSelectHardware,
            onOpenAudio = onOpenAudio,
            onOpenSubtitles = onOpenSubtitles,
            onTrackMove = onTrackMove,
            onTrackSelect = onTrackSelect,
            onTrackClose = onTrackClose,
        )
    }
}

/**
 * Wraps content in the shared rounded card. Clip comes before background so the fill follows the
 * 16 dp corners, and padding comes last so content is inset inside the border. An active panel
 * gets a 2 dp border in the theme's primary colour; an inactive one gets a faint 1 dp white
 * border.
 */
@Composable
private fun panel(
    active: Boolean,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.Black.copy(alpha = 0.58f))
                .border(
                    width = if (active) 2.dp else 1.dp,
                    color = if (active) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.18f),
                    shape = RoundedCornerShape(16.dp),
                )
                .padding(12.dp),
    ) {
        content()
    }
}

/**
 * Shows poster, title, optional subtitle and description for `state.current`. Each field has a
 * fallback, so a null `current` still renders a complete panel.
 */
@Composable
private fun DescriptionBlock(
    state: PlayerUiState,
    active: Boolean,
    modifier: Modifier,
    scrollState: ScrollState,
) {
    val current = state.current
    panel(active, modifier) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The URL goes through `upgradeImageUrl` only when one exists. With no image the model
            // is null and only the dark placeholder background shows.
            AsyncImage(
                model = current?.imageUrl?.let(::upgradeImageUrl),
                contentDescription = current?.title,
                modifier =
                    Modifier
                        .width(86.dp)
                        .height(126.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.Black.copy(alpha = 0.35f)),
                contentScale = ContentScale.Crop,
            )
            // Only the text column scrolls, through the caller's ScrollState. The poster stays
            // fixed while a long description moves.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(start = 10.dp)
                        .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // `orEmpty()` followed by `ifBlank` sends null, empty and whitespace-only titles
                // to the same placeholder.
                Text(
                    text = current?.title.orEmpty().ifBlank { "Источник" },
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The subtitle line is left out entirely when it is null or blank, rather than
                // drawn as an empty row.
                current?.subtitle?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                }
                Text(
                    text = current?.description.orEmpty().ifBlank { "Нет описания" },
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = 0.86f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Has two modes. While `state.trackMenu` is non-null it shows the track picker. Otherwise it shows
 * the timeline slider and the button row. `state.controlFocus` marks the focused control: 0 to 4
 * are the buttons from left to right and 5 is the slider.
 */
@Composable
private fun ControlsBlock(
    state: PlayerUiState,
    controller: PlayerController?,
    active: Boolean,
    modifier: Modifier,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onSeekBy: (Long) -> Unit,
    onSelectEngine: (PlayerEngine) -> Unit,
    onSelectHardware: (Boolean) -> Unit,
    onOpenAudio: () -> Unit,
    onOpenSubtitles: () -> Unit,
    onTrackMove: (Int) -> Unit,
    onTrackSelect: () -> Unit,
    onTrackClose: () -> Unit,
) {
    val menu = state.trackMenu
    panel(active, modifier) {
        // The open track menu replaces the whole controls layout, so the slider and buttons are
        // not composed while it is shown.
        if (menu != null) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = if (menu.kind == TrackMenuKind.AUDIO) "Аудиодорожка" else "Субтитры",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A tapped label is first moved to by its offset from the current selection,
                    // and then selected. For example, with `selectedIndex` 1, tapping index 3
                    // calls `onTrackMove(2)` and then `onTrackSelect()`. Tapping the
                    // already-selected label calls `onTrackMove(0)`.
                    menu.labels.forEachIndexed { index, label ->
                        OverlayButton(label, { onTrackMove(index - menu.selectedIndex); onTrackSelect() }, index == menu.selectedIndex)
                    }
                }
                Text(
                    text = "OK — выбрать · Back — закрыть",
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The tint appears only when `controlFocus` is 5, the slider's slot. This shows
                // focus on the timeline, which the slider does not show itself.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (state.controlFocus == 5) {
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                                } else {
                                    Color.Transparent
                                },
                            )
                            .padding(horizontal = 2.dp),
                ) {
                    // Duration is raised to at least 1 ms so the value range is never the empty
                    // `0f..0f`, and position is clamped into that range. For example, duration 0
                    // with position 5000 gives range 0..1 and value 1, and the slider is disabled
                    // because duration is not positive. Dragging reports an absolute millisecond
                    // position through `onSeek`.
                    Slider(
                        value = state.positionMs.coerceIn(0L, state.durationMs.coerceAtLeast(1L)).toFloat(),
                        onValueChange = { onSeek(it.toLong()) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = state.durationMs > 0L,
                        valueRange = 0f..state.durationMs.coerceAtLeast(1L).toFloat(),
                    )
                }
                // In timeline mode the time readout is replaced by a key hint drawn in the primary
                // colour. Otherwise the text shows position and duration through `formatTime`.
                Text(
                    text =
                        if (state.timelineMode) {
                            "OK — выйти · ←/→ — перемотка"
                        } else {
                            "${formatTime(state.positionMs)} / ${formatTime(state.durationMs)}"
                        },
                    modifier = Modifier.padding(top = 4.dp),
                    color = if (state.timelineMode) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.labelSmall,
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The button order here fixes the meaning of `controlFocus` values 0 to 4.
                    OverlayButton(if (state.isPlaying) "⏸" else "▶️", onPlayPause, state.controlFocus == 0)
                    // Sends the opposite of the current decoding flag, so each press toggles
                    // between hardware and software decoding.
                    OverlayButton(if (state.hardwareDecoding) "HW" else "SW", { onSelectHardware(!state.hardwareDecoding) }, state.controlFocus == 1)
                    // Flips between the two engines. Any engine other than EXO switches to EXO.
                    OverlayButton(state.engine.label, { onSelectEngine(if (state.engine == PlayerEngine.EXO) PlayerEngine.VLC else PlayerEngine.EXO) }, state.controlFocus == 2)
                    OverlayButton("🎧", onOpenAudio, state.controlFocus == 3)
                    OverlayButton("💬", onOpenSubtitles, state.controlFocus == 4)
                }
            }
        }
    }
}

/**
 * Lists the current source level as a row of tiles with a title and a 1-based position counter. It
 * keeps the row scrolled to the selected tile. A click either activates the selected tile or moves
 * the selection by a relative offset to the clicked tile.
 */
@Composable
private fun SourceBrowserBlock(
    state: PlayerUiState,
    active: Boolean,
    modifier: Modifier,
    onMove: (Int) -> Unit,
    onActivate: () -> Unit,
    onUp: () -> Unit,
    onLongPress: () -> Unit,
) {
    val source = state.sourceState
    // The list state is remembered across recompositions so the row keeps its scroll offset when
    // the UI state changes.
    val listState = rememberLazyListState()
    // Keyed on both the selected index and the item count, so the effect restarts when either
    // changes. Restarting cancels any scroll animation still running from the previous key.
    LaunchedEffect(source.selectedIndex, source.items.size) {
        // The guard is required: on an empty list `lastIndex` is -1, and `coerceIn(0, -1)` would
        // throw IllegalArgumentException.
        if (source.items.isNotEmpty()) {
            // Clamping keeps a stale index that is past the end of a shorter list from being
            // passed to the scroll.
            listState.animateScrollToItem(source.selectedIndex.coerceIn(0, source.items.lastIndex))
        }
    }
    panel(active, modifier) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = source.title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Shows a 1-based counter, for example `selectedIndex` 0 of 12 items reads "1 /
                // 12". It is blank when there are no items.
                Text(
                    text = if (source.items.isEmpty()) "" else "${source.selectedIndex + 1} / ${source.items.size}",
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Loading takes priority: the spinner hides both the error text and any items already
            // loaded.
            if (source.isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White)
                }
            } else if (source.items.isEmpty()) {
                // An empty, non-loading list shows the error message when one is set, and a
                // generic placeholder otherwise.
                Text(
                    text = source.error ?: "Пусто",
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    state = listState,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Stable keys from `itemKey` let LazyRow keep each tile's identity when items
                    // change. LazyRow requires these keys to be unique within the list.
                    items(source.items.size, key = { itemKey(source.items[it]) }) { index ->
                        SourceTile(
                            item = source.items[index],
                            selected = index == source.selectedIndex,
                            isFavorite = state.dlnaFavoriteKeys.contains(sourceKey(source.items[index])),
                            onClick = {
                                if (index == source.selectedIndex) {
                                    onActivate()
                                } else {
                                    onMove(index - source.selectedIndex)
                                }
                            },
                            onLongClick = onLongPress,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds one tile by deriving a title and an optional image from the SourceItem subtype. The title
 * `when` has no else branch, so a new subtype fails to compile until it is given a title. The
 * image `when` returns null for Category, DlnaServerItem, FavoritesSectionItem and LoadMore.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SourceTile(
    item: SourceItem,
    selected: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    val title = when (item) {
        is SourceItem.Category -> item.category.label
        is SourceItem.Content -> item.item.title
        is SourceItem.Channel -> item.channel.name
        is SourceItem.SeasonItem -> item.season.title
        is SourceItem.EpisodeItem -> item.episode.title
        is SourceItem.DlnaServerItem -> item.server.name
        is SourceItem.DlnaContainerItem -> item.entry.name
        is SourceItem.DlnaVideoItem -> item.entry.name
        is SourceItem.FavoritesSectionItem -> "${item.section.emoji} ${item.section.label}"
        is SourceItem.DlnaFavoriteItem -> item.favorite.title
        SourceItem.LoadMore -> "Показать ещё"
    }
    val image =
        when (item) {
            is SourceItem.Content -> item.item.imageUrl
            is SourceItem.Channel -> item.channel.imageUrl
            is SourceItem.SeasonItem -> item.content.imageUrl
            is SourceItem.EpisodeItem -> item.episode.imageUrl ?: item.content.imageUrl
            is SourceItem.DlnaContainerItem -> item.entry.imageUrl
            is SourceItem.DlnaVideoItem -> item.entry.imageUrl
            is SourceItem.DlnaFavoriteItem -> item.favorite.imageUrl
            else -> null
        }
    // `combinedClickable` sits after `clip` and before `padding`, so the click area covers the
    // whole rounded tile, padding included.
    Column(
        modifier =
            Modifier
                .width(150.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.08f))
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(12.dp),
                )
                .combinedClickable(onLongClick = onLongClick, onClick = onClick)
                .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // These three kinds show a large emoji in the image slot instead of a remote picture. DLNA
        // favourites show a folder or film emoji depending on `isContainer`.
        if (item is SourceItem.Category || item is SourceItem.FavoritesSectionItem || item is SourceItem.DlnaFavoriteItem) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    when (item) {
                        is SourceItem.Category -> categoryEmoji(item.category)
                        is SourceItem.FavoritesSectionItem -> item.section.emoji
                        is SourceItem.DlnaFavoriteItem -> if (item.favorite.isContainer) "📁" else "🎬"
                        else -> ""
                    },
                    style = MaterialTheme.typography.displaySmall,
                )
            }
        } else {
            AsyncImage(
                model = image?.let(::upgradeImageUrl),
                contentDescription = title,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.3f)),
                contentScale = ContentScale.Crop,
            )
        }
        // The title is limited to one line and ellipsised so every tile keeps the same height in
        // the row.
        Text(
            text = title,
            modifier = Modifier.padding(top = 6.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The star marks items whose `sourceKey` is in the list's favourites set.
        if (isFavorite) {
            Text("★", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * A pill-shaped text button; the 999 dp corner radius makes the ends fully round. `selected` means
 * focus here and switches to the primary fill with onPrimary text.
 */
@Composable
private fun OverlayButton(
    text: String,
    onClick: () -> Unit,
    selected: Boolean,
) {
    TextButton(
        onClick = onClick,
        modifier =
            Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(
                    if (selected) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.14f),
                ),
    ) {
        Text(text, color = if (selected) MaterialTheme.colorScheme.onPrimary else Color.White)
    }
}

/**
 * The `when` covers every SourceCategory without an else branch, so a new category must be given
 * an emoji here.
 */
private fun categoryEmoji(category: SourceCategory): String =
    when (category) {
        SourceCategory.FAVORITES -> "⭐"
        SourceCategory.TV -> "📺"
        SourceCategory.MOVIE -> "🎬"
        SourceCategory.SERIES -> "🍿"
        SourceCategory.ANIME -> "🎌"
        SourceCategory.VIDEO_SERVERS -> "📡"
    }

/**
 * Builds the key used to check favourites. A DLNA server uses container id 0, producing
 * `dlna:<udn>:0`. Containers and videos combine the server `udn` with the entry id. DLNA
 * favourites use their stored key, and every other item maps to an empty string.
 */
internal fun sourceKey(item: SourceItem): String =
    when (item) {
        is SourceItem.DlnaServerItem -> "dlna:${item.server.udn}:0"
        is SourceItem.DlnaContainerItem -> "dlna:${item.server.udn}:${item.entry.id}"
        is SourceItem.DlnaVideoItem -> "dlna:${item.server.udn}:${item.entry.id}"
        is SourceItem.DlnaFavoriteItem -> item.favorite.key
        else -> ""
    }

/**
 * Builds the LazyRow item key. The type prefixes keep kinds apart, so season id 7 and episode id 7
 * become `season:7` and `episode:7`. Content keys also include the section's `apiName`. DLNA
 * container and video keys use the entry id alone.
 */
private fun itemKey(item: SourceItem): String =
    when (item) {
        is SourceItem.Category -> "cat:${item.category.name}"
        is SourceItem.Content -> "content:${item.item.section.apiName}:${item.item.id}"
        is SourceItem.Channel -> "tv:${item.channel.id}"
        is SourceItem.SeasonItem -> "season:${item.season.id}"
        is SourceItem.EpisodeItem -> "episode:${item.episode.id}"
        is SourceItem.DlnaServerItem -> "dlna-server:${item.server.udn}"
        is SourceItem.DlnaContainerItem -> "dlna-c:${item.entry.id}"
        is SourceItem.DlnaVideoItem -> "dlna-v:${item.entry.id}"
        is SourceItem.FavoritesSectionItem -> "fav:${item.section.name}"
        is SourceItem.DlnaFavoriteItem -> item.favorite.key
        SourceItem.LoadMore -> "load-more"
    }

/**
 * Formats milliseconds as `m:ss`, or `h:mm:ss` once an hour is reached. For example, 3,725,000 ms
 * gives total 3725, then h=1, m=2, s=5, shown as "1:02:05". 65,000 ms shows as "1:05". Negative
 * input is clamped to 0 and shows as "0:00".
 */
private fun formatTime(ms: Long): String {
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
}
