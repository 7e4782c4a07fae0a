/*
 * Exercises the catalog repository: paged lists, details with seasons and episodes, letter and
 * genre filters, and the list cache for each kind of request. A second repository is built with a
 * DNS that always fails but shares the first one's database, so it can only answer from cache. The
 * TTL test writes cache rows straight through the DAO, then checks whether the repository returns
 * the cached text or live data.
 */
package ru.zendanor.next.core.data

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph
import ru.zendanor.next.core.database.entity.ListCacheEntity
import ru.zendanor.next.core.model.AppError
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Episode
import ru.zendanor.next.core.model.Genre
import ru.zendanor.next.core.model.Season
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.di.DatabaseModule
import ru.zendanor.next.di.NetworkModule

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CatalogRepositoryTest {
    private val g = CoreGraph()
    private val repo = g.catalog()

    @Test
    fun catalogPagesThenTheirCachedCopyOffline() = runBlocking {
        val pages = (1..3).map { repo.catalog(Section.MOVIE, it).getOrThrow() }
        // The movie section holds 23 items in pages of ten, so the third page has only 3.
        assertEquals(listOf(10, 10, 3), pages.map { it.size })
        val first = ContentItem("m01", Section.MOVIE, "Остров ветров", "Смотритель маяка зимует один.", "https://image.media.example/posters/m01_180.jpg")
        assertEquals(first, pages[0][0])
        // Quotes inside a title must survive parsing.
        assertEquals("Письмо \"до востребования\"", pages[1][1].title)
        // Every lookup throws UnknownHostException, so each request from this repository fails
        // before connecting.
        val offline = g.catalog(NetworkModule.provideCatalogApi(
            NetworkModule.provideHttpClient(g.okHttp.newBuilder().dns(object : Dns { override fun lookup(hostname: String) = throw UnknownHostException(hostname) }).build(), g.appLog),
        ))
        // Even with forceRefresh, page 2 falls back to its cached copy when the request fails.
        assertEquals(pages[1], offline.catalog(Section.MOVIE, 2, forceRefresh = true).getOrThrow())
        // Page 4 was never fetched, so no cache exists and the failure surfaces as
        // AppError.Network.
        assertEquals(AppError.Network, offline.catalog(Section.MOVIE, 4).exceptionOrNull())
    }

    @Test
    fun detailsWithSeasonsAndEpisodes() = runBlocking {
        val d = repo.details("s01", "Город огней", "Таксист видит странное.", null).getOrThrow()
        assertEquals(listOf("2020", "Россия", "Драма, Детектив", "Игорь Лунин", "Алиса Штерн, Павел Громов"),
            listOf(d.year, d.country, d.genres, d.director, d.actors))
        assertEquals(listOf(Season("s01-s1", "Сезон 1"), Season("s01-s2", "Сезон 2")), repo.seasons("s01").getOrThrow())
        val episodes = repo.episodes("s01-s2").getOrThrow()
        assertEquals(4, episodes.size)
        assertEquals(Episode("s01-s2-e1", "Серия 1", "https://mc2.media.example/series/s01-s2-e1.mp4",
            "https://image.media.example/posters/s01_180.jpg"), episodes[0])
        // allEpisodes joins the seasons: 3 episodes in season 1 plus the 4 in season 2 make 7.
        assertEquals(7, repo.allEpisodes("s01").getOrThrow().size)
        // For a movie, episodesFor returns its parts as episodes.
        assertEquals(listOf("Белый город (часть 1)", "Белый город (часть 2)"), repo.episodesFor("m02", Section.MOVIE).getOrThrow().map { it.title })
    }

    @Test
    fun letters() = runBlocking {
        assertEquals(listOf("m02"), repo.byLetter(Section.MOVIE, "Б").getOrThrow().map { it.id })
    }

    @Test
    fun genres() = runBlocking {
        assertEquals(Genre("1", "Драма"), repo.genres().getOrThrow().first())
        assertEquals(listOf("s02", "s06", "s08", "s11"), repo.byGenre(Section.SERIES, "4").getOrThrow().map { it.id })
    }

    @Test
    fun eachKindServesItsCacheUntilItsTtl() = runBlocking {
        val dao = DatabaseModule.provideListCacheDao(g.db)
        // A minimal cached unit whose title and year both hold the marker Кэш. The marker then
        // shows in the result whichever field the call maps.
        val cached = "<units><unit id=\"c\"><title>Кэш</title><file>f</file><year>Кэш</year></unit></units>"
        suspend fun check(key: String, ttlMinutes: Long, call: suspend () -> Result<*>) {
            for (fresh in listOf(true, false)) {
                // The fetch time is set ttl−1 minutes back for the fresh pass and ttl+1 minutes
                // back for the stale pass. For catalog pages with a 15-minute TTL, that is 14 and
                // 16 minutes.
                dao.put(ListCacheEntity(key, cached, System.currentTimeMillis() - (ttlMinutes + if (fresh) -1 else 1) * 60_000))
                // A fresh row must come back as is. A stale row must be replaced by live data,
                // which lacks the marker.
                assertEquals(key, fresh, "Кэш" in call().getOrThrow().toString())
            }
        }
        // Keys are lowercase, kind first and arguments after colons. TTLs range from 15 minutes
        // for catalog pages to a week for details.
        check("catalog:movie:1", 15) { repo.catalog(Section.MOVIE, 1) }
        check("genres", 24 * 60) { repo.genres() }
        check("genre:series:4", 60) { repo.byGenre(Section.SERIES, "4") }
        check("seasons:s01", 30) { repo.seasons("s01") }
        check("episodes:s01-s1", 30) { repo.episodes("s01-s1") }
        check("details:s01", 7 * 24 * 60) { repo.details("s01", "Город огней", "", null) }
    }
}
