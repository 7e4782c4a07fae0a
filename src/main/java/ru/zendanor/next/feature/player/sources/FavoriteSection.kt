/*
 * Five fixed favorites sections; each constant pairs a Russian label with one emoji, and ordinals
 * follow declaration order.
 */
package ru.zendanor.next.feature.player.sources

/**
 * Sections of the favorites list, each with a display label and an emoji.
 */
enum class FavoriteSection(val label: String, val emoji: String) {
    TV("ТВ-каналы", "📺"),
    MOVIE("Фильмы", "🎬"),
    SERIES("Сериалы", "🍿"),
    ANIME("Аниме", "🎌"),
    VIDEO("Видео", "📼"),
}
