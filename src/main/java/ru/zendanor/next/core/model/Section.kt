/*
 * Content categories, each pairing an API string with a Russian display label.
 */
package ru.zendanor.next.core.model

enum class Section(val apiName: String, val displayName: String) {
    MOVIE("movie", "Фильмы"),
    SERIES("series", "Сериалы"),
    ANIME("anime", "Аниме");

    companion object {
        /**
         * Names with no match fall back to SERIES, so fromApiName("unknown") returns SERIES.
         */
        fun fromApiName(value: String): Section = entries.firstOrNull { it.apiName == value } ?: SERIES
    }
}
