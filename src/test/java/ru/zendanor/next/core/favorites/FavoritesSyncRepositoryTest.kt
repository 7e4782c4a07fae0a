/*
 * Runs favourites sync through the real application object, reaching the repository and its
 * dependencies with injected from the poller. It sets a sync id, adds a local favourite and syncs,
 * then checks both directions. The account's favourite must arrive, and after the local list is
 * cleared a second sync must bring the pushed favourite back.
 */
package ru.zendanor.next.core.favorites

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.ZendanorNextApp
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.injected

@RunWith(AndroidJUnit4::class)
class FavoritesSyncRepositoryTest {
    @Test
    fun sendsLocalFavoritesAndAddsTheAccountsOnes() = runBlocking {
        // This class has no @Config, so the application declared by the app is the one under test,
        // and the cast to ZendanorNextApp holds.
        val sync = ApplicationProvider.getApplicationContext<ZendanorNextApp>().favoritesSyncPoller.injected<FavoritesSyncRepository>("sync")
        val library = sync.injected<LibraryRepository>("library")
        sync.injected<SettingsRepository>("settings").setSyncId("zh-ivan-01")
        // A nanoTime suffix makes the title unique to this run, so the final check can only match
        // this run's favourite.
        val title = "Фильм ${System.nanoTime()}"
        library.addFavorite(ContentItem("m03", Section.MOVIE, title))
        sync.sync().getOrThrow()
        // series:s07 is never added locally, so finding it proves the download.
        assertEquals("Ночь без сна", library.allFavorites().single { it.contentKey == "series:s07" }.title)
        // The local favourite reached the server: a device without it gets it back.
        library.clearFavorites()
        sync.sync().getOrThrow()
        assertEquals(title, library.allFavorites().single { it.contentKey == "movie:m03" }.title)
    }
}
