/*
 * Opens the movie catalog from the home screen, then checks paging, switching sections by chip,
 * and starring a card. The star test links the UI to LibraryRepository: it waits until the
 * favourite key is stored, then returns to check the card's filled star.
 */
package ru.zendanor.next.feature.catalog

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.home
import ru.zendanor.next.shows
import ru.zendanor.next.singleton
import ru.zendanor.next.tap
import ru.zendanor.next.waitFor
import ru.zendanor.next.zendanor

@RunWith(AndroidJUnit4::class)
class CatalogFromStartTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Shared start for all three tests. It waits for the section header before anything is tapped.
     */
    private fun openMovies() {
        app.home().tap("Фильмы")
        app.shows("Каталог · Фильмы")
    }

    @Test
    fun aSectionPagesOnFromItsFirstPageToItsSecond() {
        openMovies()
        // One title expected early in the section and one that the test name places on the next
        // page, so both pages must load.
        app.shows("Остров ветров")
        app.shows("Часы без стрелок")
    }

    @Test
    fun aChipSwitchesTheSection() {
        openMovies()
        app.tap("Сериалы")
        app.shows("Каталог · Сериалы")
        app.shows("Город огней")
    }

    @Test
    fun aFavouriteToggledOnACardShowsInTheSharedKeys() {
        openMovies()
        // The empty star is matched together with an ancestor holding the title, so it is that
        // card's star and not any other.
        app.tap(hasText("☆") and hasAnyAncestor(hasText("Остров ветров")))
        val library = app.zendanor.singleton<LibraryRepository>()
        // Favourite keys take the form "section:id". The star counts only once the repository's
        // flow holds "movie:m01".
        app.waitFor { "movie:m01" in runBlocking { library.observeFavoriteKeys().first() } }
        // After going back, the same card must show a filled star, so the state survives leaving
        // the screen.
        app.tap("←")
        app.shows(hasText("★") and hasAnyAncestor(hasText("Остров ветров")))
    }
}
