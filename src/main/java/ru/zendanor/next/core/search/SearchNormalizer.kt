/*
 * Normalizes titles and queries for matching, and scores how well a title matches a query. A
 * lower score ranks higher; null means no match. Scores: 0 same title, 1 title starts with the
 * query, 2 a title word starts with the query, 3 the query appears inside the title, 4 every
 * query word starts a title word, 5 and up every query word is within one typo of a title word.
 */
package ru.zendanor.next.core.search

import java.util.Locale

object SearchNormalizer {
    private val NON_WORD = Regex("[^\\p{L}\\p{Nd}]+")

    /** Lowercase, ё as е, punctuation as spaces, runs of spaces collapsed and trimmed. */
    fun normalize(text: String): String =
        text.lowercase(Locale.ROOT).replace('ё', 'е').replace(NON_WORD, " ").trim()

    fun titleScore(query: String, title: String): Int? {
        val q = normalize(query)
        val t = normalize(title)
        if (q.isEmpty() || t.isEmpty()) return null
        val titleWords = t.split(' ')
        val queryWords = q.split(' ')
        return when {
            t == q -> 0
            t.startsWith(q) -> 1
            titleWords.any { it.startsWith(q) } -> 2
            t.contains(q) -> 3
            queryWords.all { word -> titleWords.any { it.startsWith(word) } } -> 4
            else -> queryWords.sumOf { word ->
                // Words of four letters or more may carry one typo; shorter ones must match.
                titleWords.minOf { typos(word, it.take(word.length + 1)) }
                    .takeIf { it == 0 || (it == 1 && word.length >= 4) } ?: return null
            } + 5
        }
    }

    /** Levenshtein distance between a and b. */
    private fun typos(a: String, b: String): Int {
        var previous = IntArray(b.length + 1) { it }
        for (i in a.indices) {
            val current = IntArray(b.length + 1)
            current[0] = i + 1
            for (j in b.indices) {
                current[j + 1] = minOf(previous[j + 1] + 1, current[j] + 1, previous[j] + if (a[i] == b[j]) 0 else 1)
            }
            previous = current
        }
        return previous[b.length]
    }
}
