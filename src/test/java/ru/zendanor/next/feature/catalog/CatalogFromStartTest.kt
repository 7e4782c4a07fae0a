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
import ru.zendanor.next.singleton

@RunWith(AndroidJUnit4::class)
class CatalogFromStartTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun openMovies() {
        app.atHome().tap("Фильмы")
        app.shows("Каталог · Фильмы")
    }

    @Test
    fun aSectionPagesOnFromItsFirstPageToItsSecond() {
        openMovies()
        app.reach("Остров ветров")
        app.reach("Часы без стрелок")
    }

    @Test
    fun aChipSwitchesTheSection() {
        openMovies()
        app.tap("Сериалы")
        app.shows("Каталог · Сериалы")
        app.reach("Город огней")
    }

    @Test
    fun aFavouriteToggledOnACardShowsInTheSharedKeys() {
        openMovies()
        app.tap(hasText("☆") and hasAnyAncestor(hasText("Остров ветров")))
        val library = app.zendanor.singleton<LibraryRepository>()
        app.waitFor { "movie:m01" in runBlocking { library.observeFavoriteKeys().first() } }
        app.tap("←")
        app.shows(hasText("★") and hasAnyAncestor(hasText("Остров ветров")))
    }
}
