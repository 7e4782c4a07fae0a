/*
 * Compose UI tests under Robolectric drive MainActivity's search screen. Each test opens home,
 * taps the search tab, types a query, and compares the texts of the result grid from the first
 * group header onward. Shared helpers such as tap, shows, lists and waitFor come from the app's
 * test package. One test points HTTPS at a local proxy setting so that network calls fail and
 * results must come from the local index. The @After method clears those system properties so that
 * later tests connect directly.
 */
package ru.zendanor.next.feature.search

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.home
import ru.zendanor.next.lists
import ru.zendanor.next.shows
import ru.zendanor.next.singleton
import ru.zendanor.next.tap
import ru.zendanor.next.waitFor
import ru.zendanor.next.zendanor

/** A tall screen, so every group of results shows at once. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class SearchFromStartTest {
    /**
     * Launches a fresh MainActivity for each test.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every use queries the current tree again for the one node that accepts text
     * input.
     */
    private val field get() = app.onNode(hasSetTextAction())

    /**
     * Only types the query, with no IME action. The results appear from typing alone.
     */
    private fun search(query: String) {
        app.tap("Поиск")
        field.performTextInput(query)
    }

    /** The results: the grid's texts from the first group's header on. */
    private fun results(vararg expected: String) = app.lists(*expected) { it.dropWhile { text -> text !in listOf("🎬", "🍿", "🎌") } }

    /**
     * The expected results for "остров": each group gives its header emoji, section name, count
     * and then title, first movies, then series.
     */
    private val both = arrayOf("🎬", "Фильмы", "1", "Остров ветров", "🍿", "Сериалы", "1", "Остров тайн")

    @After
    fun directConnections() {
        // Clears both proxy properties because they are JVM-wide and would otherwise carry over
        // into later tests.
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
    }

    @Test
    fun aQueryShowsTheGroupsOfTwoSectionsWithTheirCounts() {
        app.home()
        search("остров")
        results(*both)
    }

    @Test
    fun theSectionFilterNarrowsTheGroups() {
        app.home()
        search("остров")
        // The section filter "Сериалы" removes the movie group and leaves one series.
        app.tap("Сериалы")
        results("🍿", "Сериалы", "1", "Остров тайн")
    }

    @Test
    fun aGenreNarrowsAQuery() {
        app.home()
        search("остров")
        // The genre "Драма" keeps only the movie result.
        app.tap("Драма")
        results("🎬", "Фильмы", "1", "Остров ветров")
    }

    @Test
    fun aQueryLandsInTheHistoryWhoseEntryRunsItAgainUntilItIsCleared() {
        app.home()
        search("остров")
        // The IME action submits the query, which saves it to the history. Clearing the field then
        // shows that history, and tapping the entry runs the query again.
        field.performImeAction()
        field.performTextClearance()
        app.tap("остров")
        results(*both)
        field.performTextClearance()
        app.tap("Очистить")
        // "Очистить" removes the history, so the test waits until no "История" heading is left.
        app.waitFor { app.onAllNodes(hasText("История")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aSuggestionFromTheIndexRunsThatTitle() {
        app.home()
        search("город")
        // isSelectable picks the suggestion entry and not some other node that shows the same
        // title.
        app.tap(hasText("Город огней") and isSelectable())
        results("🍿", "Сериалы", "1", "Город огней")
    }

    @Test
    fun aResultTogglesItsFavouriteAndOpensItsDetails() {
        app.home()
        search("остров")
        // The star is matched inside the "Остров тайн" result, so the other result's star is not
        // touched. The empty star should then turn filled.
        app.tap(hasText("☆") and hasAnyAncestor(hasText("Остров тайн")))
        app.shows(hasText("★") and hasAnyAncestor(hasText("Остров тайн")))
        // The card is found by its content description and click action. It opens the details,
        // which show "Сезон 1" and the already filled star.
        app.tap(hasContentDescription("Остров тайн") and hasClickAction())
        app.shows("Сезон 1")
        app.shows(hasText("★") and hasClickAction())
    }

    @Test
    fun titlesIndexedEarlierAreFoundInTheLocalIndexWhenTheNetworkFails() {
        // Home loads first, so titles are indexed while the network still works.
        app.home()
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")
        // Evicts pooled connections so that no connection opened earlier can skip the proxy.
        app.zendanor.singleton<OkHttpClient>().connectionPool.evictAll()
        // Confirms the network really fails before searching. The search must then still show both
        // groups.
        assertTrue(runBlocking { app.zendanor.singleton<CatalogApi>().rawSearch(Section.MOVIE, "остров") }.isFailure)
        search("остров")
        results(*both)
    }
}
