/*
 * Opens title details from the catalog on a tall screen. It checks that saved playback progress
 * makes a series open at the season and episode to continue, and that a movie's play button hands
 * a Content request to the player.
 */
package ru.zendanor.next.feature.detail

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.home
import ru.zendanor.next.lists
import ru.zendanor.next.playerRequest
import ru.zendanor.next.shows
import ru.zendanor.next.singleton
import ru.zendanor.next.tap
import ru.zendanor.next.zendanor

/** A tall screen, so a title's seasons and episodes show at once. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class DetailFromStartTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Drops every text before the first "Смотреть" or "Продолжить", so the description and credits
     * lines are ignored and only the play button, seasons and episodes are compared.
     */
    private fun playAndSeasons(vararg expected: String) = app.lists(*expected) { it.dropWhile { text -> text != "Смотреть" && text != "Продолжить" } }

    @Test
    fun aSeriesOpensWithItsExtrasAtTheResumeSeasonAndSwitchesToTheOther() {
        app.home()
        // The progress of 20 000 of 60 000 ms is saved before the title opens. The detail screen
        // reads it and shows "Продолжить" and "Серия 2 · продолжить".
        app.zendanor.singleton<PlaybackProgressStore>().save("s01-s2-e2", 20_000, 60_000)
        app.tap("Сериалы")
        app.shows("Каталог · Сериалы")
        app.tap("Город огней")
        // The resume episode is in season 2, so its episodes open without a tap. The list covers
        // extras, the button, both seasons and four episodes.
        app.lists(
            "Таксист видит странное.", "Год: 2020", "Страна: Россия", "Жанр: Драма, Детектив", "Режиссёр: Игорь Лунин",
            "В ролях: Алиса Штерн, Павел Громов", "Продолжить", "Сезон 1", "Сезон 2", "Серия 1", "Серия 2 · продолжить", "Серия 3", "Серия 4",
        )
        // Season 1 holds no saved progress, so the button turns back to "Смотреть" and season 1
        // lists three episodes.
        app.tap("Сезон 1")
        playAndSeasons("Смотреть", "Сезон 1", "Сезон 2", "Серия 1", "Серия 2", "Серия 3")
    }

    @Test
    fun aMoviesPlayHandsItsRequestToThePlayer() {
        app.home().tap("Фильмы")
        app.shows("Каталог · Фильмы")
        app.tap("Белый город")
        app.tap("Смотреть")
        // The cast throws if the player got any other kind of request.
        val request = app.playerRequest() as PlaybackRequest.Content
        // A movie's request carries its single part as the episode id "m02-p1".
        assertEquals(listOf("m02", "Белый город", "m02-p1"), listOf(request.contentId, request.title, request.episodeId))
    }
}
