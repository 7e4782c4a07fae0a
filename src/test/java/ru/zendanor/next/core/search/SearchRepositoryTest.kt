/*
 * Exercises the search repository of a fresh CoreGraph: it bootstraps the local index, then runs
 * queries, records history and asks for suggestions. A second test pins the ranking of
 * SearchNormalizer.titleScore with worked query/title pairs, where a lower score is a closer match
 * and null means no match, and checks what normalize strips.
 */
package ru.zendanor.next.core.search

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SearchRepositoryTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own graph and
     * an empty history.
     */
    private val g = CoreGraph()

    @Test
    fun searchesEverySectionAndTheLocalIndexAndKeepsHistory() = runBlocking {
        // The index is filled before any query. Without this start, indexCount and search would
        // run on an empty index.
        SearchBootstrap(g.search, g.appLog).start()
        assertEquals(48, g.search.indexCount())
        assertEquals(listOf("m01", "s02"), g.search.search("остров").items.map { it.id })
        // "остов" lacks one letter of "остров" yet returns the same two ids in the same order, so
        // matching tolerates a small misspelling.
        assertEquals(listOf("m01", "s02"), g.search.search("остов").items.map { it.id })
        // The query is recorded with spaces around it, and history then holds the trimmed form.
        g.search.record(" остров ")
        assertEquals(listOf("остров"), g.search.history())
        // The history entry "остров" comes first, ahead of the indexed titles that contain "ров".
        assertEquals(listOf("остров", "Остров ветров", "Остров тайн", "Следователь Орлов"), g.search.suggestions("ров"))
    }

    @Test
    fun titleScoreRanksCloserMatchesLower() {
        // Expected scores in order: same text apart from case and punctuation 0; title prefix 1;
        // start of a later word 2; inside a word 3; two partial words 4; one letter off 6; no
        // match null; empty query null.
        val scores = listOf(
            "ВЕСЁЛЫЕ соседи!" to "Весёлые соседи", "остров" to "Остров ветров", "ветр" to "Остров ветров",
            "тров" to "Остров ветров", "ост вет" to "Остров ветров", "ветрав" to "Остров ветров",
            "дам" to "Дом у реки", "" to "Дом у реки",
        ).map { (query, title) -> SearchNormalizer.titleScore(query, title) }
        assertEquals(listOf(0, 1, 2, 3, 4, 6, null, null), scores)
        // normalize lowercases, removes quotes and the "!", and trims the outer spaces.
        assertEquals("письмо до востребования", SearchNormalizer.normalize(" Письмо \"до востребования\"!"))
        assertNull(SearchNormalizer.titleScore("остров", "Дом у реки"))
    }
}
