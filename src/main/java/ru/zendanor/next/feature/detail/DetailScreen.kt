/*
 * Shows one title's details: a header with back, the title and a favourite star; then the
 * description and its extras, a play button that starts the resume episode or the first one, the
 * season chips and the episode list of the chosen season. Every play goes to the view model first
 * and then to onPlayServer, which opens the player.
 */
package ru.zendanor.next.feature.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.zendanor.next.core.ui.components.AppChip

/**
 * The title, seasons and episodes come from the view model. The favourite star comes only from
 * isFavorite and onToggleFavorite, so it shows what the caller passes, not any state held here.
 */
@Composable
fun DetailScreen(
    viewModel: DetailViewModel,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onBackClick: () -> Unit,
    onPlayServer: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("←", Modifier.clickable { onBackClick() }.padding(8.dp),
                style = MaterialTheme.typography.headlineSmall)
            // weight(1f) gives the title the width between the back arrow and the star, which
            // keeps the star at the row's end.
            Text(state.title, Modifier.weight(1f).padding(start = 4.dp),
                style = MaterialTheme.typography.headlineSmall)
            Text(if (isFavorite) "★" else "☆", Modifier.clickable { onToggleFavorite() }.padding(8.dp),
                color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineSmall)
        }
        when {
            // Loading is checked before the error, so an error set while isLoading is still true
            // stays hidden until loading ends. The list shows only when there is neither.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            state.error != null -> Text(state.error!!, Modifier.padding(16.dp))
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With details null the description item is left out, but the play button, the
                // seasons and the episodes below still render from their own fields.
                state.details?.let { details ->
                    item {
                        Column {
                            // A blank description is skipped while its extras are still listed
                            // under it.
                            if (details.description.isNotBlank()) Text(details.description)
                            // Extras the description carries, each only when present.
                            listOf(
                                "Год" to details.year,
                                "Страна" to details.country,
                                "Жанр" to details.genres,
                                "Режиссёр" to details.director,
                                "В ролях" to details.actors,
                            ).forEach { (label, value) ->
                                if (!value.isNullOrBlank()) {
                                    // For example, year "2010" renders as "Год: 2010". A null or
                                    // blank value drops its line, so a title with only a country
                                    // shows one line.
                                    Text("$label: $value", style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
                // The button needs at least one episode in the shown list. With no episodes there
                // is nothing for playDefault to start from this screen.
                if (state.episodes.isNotEmpty()) {
                    item {
                        // The resume episode is played when it is in the list shown.
                        val resumes = state.episodes.any { it.id == state.resumeEpisodeId }
                        // playDefault runs before onPlayServer, so the view model has picked the
                        // episode by the time the player is opened.
                        Button(onClick = { viewModel.playDefault(); onPlayServer() }) {
                            Text(if (resumes) "Продолжить" else "Смотреть")
                        }
                    }
                }
                // A chip is selected when its id equals selectedSeasonId. Picking one calls
                // selectSeason, and the episode list below shows whatever state.episodes the view
                // model then holds.
                if (state.seasons.isNotEmpty()) {
                    item {
                        // The row scrolls sideways, so a long run of seasons stays on one line
                        // instead of being clipped.
                        Row(Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            state.seasons.forEach { season ->
                                AppChip(season.title, season.id == state.selectedSeasonId,
                                    onClick = { viewModel.selectSeason(season.id) })
                            }
                        }
                    }
                }
                // The resume episode gets the " · продолжить" suffix. A tap calls play(episode)
                // and then onPlayServer, in the same order as the play button.
                items(state.episodes) { episode ->
                    Text(
                        if (episode.id == state.resumeEpisodeId) "${episode.title} · продолжить" else episode.title,
                        Modifier.fillMaxWidth().clickable { viewModel.play(episode); onPlayServer() }.padding(vertical = 8.dp),
                    )
                }
            }
        }
    }
}
