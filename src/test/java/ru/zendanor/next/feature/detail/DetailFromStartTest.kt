package ru.zendanor.next.feature.detail

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.zendanor.next.MainActivity
import ru.zendanor.next.core.player.PlaybackProgressStore
import ru.zendanor.next.core.player.session.PlaybackRequest
import ru.zendanor.next.core.player.session.PlaybackRequestStore
import ru.zendanor.next.feature.catalog.atHome
import ru.zendanor.next.feature.catalog.lists
import ru.zendanor.next.feature.catalog.shows
import ru.zendanor.next.feature.catalog.tap
import ru.zendanor.next.feature.catalog.zendanor
import ru.zendanor.next.feature.player.PlayerActivity
import ru.zendanor.next.singleton

/** A tall screen, so a title's seasons and episodes show at once. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class DetailFromStartTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun playAndSeasons(vararg expected: String) = app.lists(*expected) { it.dropWhile { text -> text != "Смотреть" && text != "Продолжить" } }

    @Test
    fun aSeriesOpensWithItsExtrasAtTheResumeSeasonAndSwitchesToTheOther() {
        app.atHome()
        app.zendanor.singleton<PlaybackProgressStore>().save("s01-s2-e2", 20_000, 60_000)
        app.tap(hasText("Сериалы") and hasClickAction(), scroll = true)
        app.shows("Каталог · Сериалы")
        app.tap("Город огней")
        app.lists(
            "Таксист видит странное.", "Год: 2020", "Страна: Россия", "Жанр: Драма, Детектив", "Режиссёр: Игорь Лунин",
            "В ролях: Алиса Штерн, Павел Громов", "Продолжить", "Сезон 1", "Сезон 2", "Серия 1", "Серия 2 · продолжить", "Серия 3", "Серия 4",
        )
        app.tap("Сезон 1")
        playAndSeasons("Смотреть", "Сезон 1", "Сезон 2", "Серия 1", "Серия 2", "Серия 3")
    }

    @Test
    fun aMoviesPlayHandsItsRequestToThePlayer() {
        app.atHome().tap("Фильмы")
        app.shows("Каталог · Фильмы")
        app.tap("Белый город")
        app.tap("Смотреть")
        assertEquals(PlayerActivity::class.java.name, shadowOf(app.zendanor).nextStartedActivity.component?.className)
        val request = app.zendanor.singleton<PlaybackRequestStore>().consume() as PlaybackRequest.Content
        assertEquals(listOf("m02", "Белый город", "m02-p1"), listOf(request.contentId, request.title, request.episodeId))
    }
}
