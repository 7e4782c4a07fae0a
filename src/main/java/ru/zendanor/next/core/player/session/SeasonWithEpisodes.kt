/*
 * A season together with its episodes, in the order the catalog lists them.
 */
package ru.zendanor.next.core.player.session

import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Season

data class SeasonWithEpisodes(val season: Season, val episodes: List<Episode>)
