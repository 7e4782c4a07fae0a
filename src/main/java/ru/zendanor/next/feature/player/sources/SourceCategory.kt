/*
 * Six top-level browser categories with Russian labels; only MOVIE, SERIES and ANIME map to a
 * Section, while the other three hold null.
 */
package ru.zendanor.next.feature.player.sources

import ru.zendanor.next.core.model.Section

/** Top-level categories of the source browser. */
enum class SourceCategory(val label: String, val section: Section?) {
    FAVORITES("Избранное", null),
    TV("ТВ", null),
    MOVIE("Фильмы", Section.MOVIE),
    SERIES("Сериалы", Section.SERIES),
    ANIME("Аниме", Section.ANIME),
    VIDEO_SERVERS("Видео сервера", null),
}
