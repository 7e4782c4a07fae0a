/*
 * Checks importFromServer on the CoreGraph library. A valid session imports favourites and the
 * watching list; a session with an unknown hash returns a Failure with a message.
 */
package ru.zendanor.next.core.library

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph
import ru.zendanor.next.core.model.AuthSession
import ru.zendanor.next.core.model.AuthType

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class LibraryRepositoryTest {
    private val g = CoreGraph()

    @Test
    fun importsFavouritesAndTheWatchingList() = runBlocking {
        // The count of five is three favourites plus two watching entries.
        assertEquals(ImportResult.Success(5), g.library.importFromServer(AuthSession(AuthType.ZENDANOR, "ivan", "zh-ivan-01")))
        assertEquals(setOf("movie:m01", "series:s01", "anime:a01"), g.library.allFavorites().map { it.contentKey }.toSet())
        // Imported watching entries are keyed server:section:id.
        assertEquals(setOf("server:series:s02", "server:anime:a02"), g.library.allHistory().map { it.episodeKey }.toSet())
        // An unknown hash gives the generic failure message rather than an exception.
        assertEquals(ImportResult.Failure("Не удалось загрузить данные с сервера"),
            g.library.importFromServer(AuthSession(AuthType.SOCIAL, hash = "nope")))
    }
}
