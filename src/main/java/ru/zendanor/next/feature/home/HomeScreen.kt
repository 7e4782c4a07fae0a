/*
 * Builds the home screen: a logo-and-account header, a search bar, optional update and resume
 * banners, a horizontally scrolling row of section cards, and a "popular now" grid driven by
 * HomeViewModel state. Every action is passed back to the caller through lambdas, so the screen
 * itself only renders. The view model's state picks one of three bodies: spinner, error with
 * retry, or grid. SectionCard is the shared focus-aware tile used for all five section entries.
 */
package ru.zendanor.next.feature.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.resume.LastPlaybackSnapshot
import ru.zendanor.next.core.ui.components.ContinueWatchingBanner
import ru.zendanor.next.core.ui.components.ErrorState
import ru.zendanor.next.core.ui.components.SectionHeader
import ru.zendanor.next.core.ui.components.UpdateAvailableBanner
import ru.zendanor.next.core.ui.theme.LocalIsTelevision
import ru.zendanor.next.core.ui.theme.posterColumns
import ru.zendanor.next.core.update.UpdateInfo

/**
 * Favourite keys, the account label and both banner values come from the caller, not from the view
 * model, so they refresh only when the caller recomposes with new arguments.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onItemClick: (ContentItem) -> Unit,
    onSectionClick: (Section) -> Unit,
    onTvClick: () -> Unit,
    onVideoServersClick: () -> Unit,
    onSearchClick: () -> Unit,
    accountLabel: String?,
    onAccountClick: () -> Unit,
    favoriteKeys: Set<String>,
    onToggleFavorite: (ContentItem) -> Unit,
    lastPlayback: LastPlaybackSnapshot?,
    update: UpdateInfo?,
    onOpenUpdate: () -> Unit,
    onContinueLast: () -> Unit,
) {
    // Collecting the StateFlow here makes every state emission recompose the whole column,
    // including the header and section row.
    val state by viewModel.state.collectAsState()
    // The TV flag only widens cards here; SectionCard reads the same local again for its own
    // padding and typography.
    val isTv = LocalIsTelevision.current
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Шапка: логотип + кнопка аккаунта
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The two-part logo is two adjacent Texts, with only the second tinted in the primary
            // colour.
            Text("kras", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
            Text(
                "view",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineSmall
            )
            // The weighted spacer takes all free width, pushing the account label to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // A null label means no signed-in account, so the sign-in text ("Войти") is shown
            // instead; both cases call onAccountClick.
            Text(
                text = accountLabel ?: "Войти",
                modifier = Modifier
                    .clickable(onClick = onAccountClick)
                    .padding(8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
        }

        // Поисковый бар: по нажатию вызывает onSearchClick.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(999.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onSearchClick)
                .padding(horizontal = 14.dp, vertical = 11.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                "🔍 Фильмы, сериалы, аниме",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The update banner comes before the resume banner, and each gets the same 10dp top gap
        // only when it is present.
        if (update != null) {
            UpdateAvailableBanner(
                update,
                onOpenUpdate,
                modifier = Modifier.padding(top = 10.dp)
            )
        }

        if (lastPlayback != null) {
            ContinueWatchingBanner(
                lastPlayback,
                onContinueLast,
                modifier = Modifier.padding(top = 10.dp)
            )
        }

        // Разделы: ТВ, разделы каталога и видео сервера
        Text(
            "Разделы",
            modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
            style = MaterialTheme.typography.titleMedium
        )
        // Five cards at 120dp plus four 6dp gaps need 624dp (724dp on TV), wider than most phones,
        // hence the horizontal scroll.
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Remembered so the same requester stays attached to the TV card across
            // recompositions.
            val focusRequester = remember { FocusRequester() }
            val cardWidth = if (isTv) 140.dp else 120.dp

            // Стартовый фокус — на первой карточке.
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once per entry into composition. runCatching swallows
                // any exception requestFocus throws if the requester is not yet attached, so a
                // failed initial focus never crashes the screen.
                runCatching { focusRequester.requestFocus() }
            }
            SectionCard(
                emoji = "📺",
                title = "ТВ",
                modifier = Modifier
                    .width(cardWidth)
                    .focusRequester(focusRequester),
                onClick = onTvClick
            )
            // entries follows declaration order, so reordering the enum reorders these cards. The
            // when below has no else branch, so a new Section constant will not compile until it
            // gets an emoji.
            Section.entries.forEach { section ->
                val emoji = when (section) {
                    Section.MOVIE -> "🎬"
                    Section.SERIES -> "🍿"
                    Section.ANIME -> "🎌"
                }
                SectionCard(
                    emoji = emoji,
                    title = section.displayName,
                    modifier = Modifier.width(cardWidth),
                    onClick = { onSectionClick(section) }
                )
            }
            // The video servers card always sits last, after the catalogue sections.
            SectionCard(
                emoji = "📡",
                title = "Видео сервера",
                modifier = Modifier.width(cardWidth),
                onClick = onVideoServersClick
            )
        }

        SectionHeader("🔥", "Популярное сейчас")

        // Loading is checked first, so while isLoading is true any error is hidden. The error is
        // shown only once loading has finished.
        when {
            state.isLoading -> {
                // fillMaxSize inside the column fills only the height left under the header,
                // centering the spinner in the area the grid would use.
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            state.error != null -> {
                // The null check on the previous branch guarantees the assertion holds. Passing
                // viewModel::load as the retry action reruns the same load that produced this
                // state.
                ErrorState(state.error!!, viewModel::load)
            }

            else -> {
                val items = state.popular
                // weight(1f) gives the lazy grid exactly the remaining column height, so it
                // scrolls on its own below the fixed header.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(posterColumns()),
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keys combine section and id because ids alone may repeat across sections.
                    // For example, a MOVIE item with id 42 gives "MOVIE:42" if the enum keeps its
                    // default toString. Two items with the same pair would give duplicate keys,
                    // which the lazy grid rejects.
                    itemsIndexed(
                        items,
                        key = { _, item -> "${item.section}:${item.id}" }
                    ) { _, item ->
                        PopularItem(
                            item = item,
                            favoriteKeys = favoriteKeys,
                            onClick = onItemClick,
                            onToggleFavorite = onToggleFavorite
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionCard(
    emoji: String,
    title: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val isTv = LocalIsTelevision.current
    // Focus is tracked locally and drives the scale, background and text colour together.
    var focused by remember { mutableStateOf(false) }
    // The scale animates between 1 and 1.03, so a focused 140dp TV card draws at about 144.2dp.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.03f else 1f,
        label = "sectionCardScale"
    )
    // onFocusChanged sits before clickable, so it observes the focus of the clickable's focus
    // target. graphicsLayer scales only when drawing, so a focused card never shifts its
    // neighbours in the row.
    Row(
        modifier = modifier
            .height(47.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (focused) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.surfaceVariant
            )
            .clickable(onClick = onClick)
            .padding(horizontal = if (isTv) 10.dp else 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            emoji,
            style = if (isTv) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall
        )
        // The title colour flips to onPrimary when focused to keep contrast on the primary
        // background. maxLines = 1 keeps the fixed 47dp height, because with 10dp side padding a
        // 140dp card leaves 120dp of content width.
        Text(
            title,
            modifier = Modifier.padding(start = 4.dp),
            color = if (focused) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            style = if (isTv) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium
        )
    }
}
