/*
 * Builds the core repositories for tests by calling the same provider functions the DI modules
 * expose. One context, log, OkHttp client, HttpClient and database are shared by everything built
 * here. search is built at once, while auth, tv, library and dlna are lazy, so a test only builds
 * what it touches. Each CoreGraph instance gets its own graph.
 */
package ru.zendanor.next.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import ru.zendanor.next.core.auth.AuthManager
import ru.zendanor.next.core.dlna.DlnaBrowser
import ru.zendanor.next.core.dlna.DlnaDiscovery
import ru.zendanor.next.core.dlna.DlnaRepository
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.core.tv.TvRepository
import ru.zendanor.next.di.AuthModule
import ru.zendanor.next.di.DatabaseModule
import ru.zendanor.next.di.LibraryModule
import ru.zendanor.next.di.NetworkModule
import ru.zendanor.next.di.RepositoryModule
import ru.zendanor.next.di.SearchModule
import ru.zendanor.next.di.TvModule

/** The core classes joined as the DI modules join them, talking to the stand-in in stubs/. */
class CoreGraph {
    val context: Application = ApplicationProvider.getApplicationContext()
    val appLog = AppLog(context)
    /**
     * The raw OkHttp client is kept as a field so tests can derive variants with newBuilder and
     * wrap them in a fresh HttpClient.
     */
    val okHttp = NetworkModule.provideOkHttp()
    val http = NetworkModule.provideHttpClient(okHttp, appLog)
    val db = DatabaseModule.provideDatabase(context)
    val search = SearchModule.provideSearchRepository(
        NetworkModule.provideCatalogApi(http), DatabaseModule.provideSearchIndexDao(db), DatabaseModule.provideSearchHistoryDao(db),
    )
    val auth by lazy { AuthManager(AuthModule.provideAuthApi(http), AuthModule.provideSessionStore(context)) }
    val tv by lazy { TvRepository(TvModule.provideTvApi(http)) }
    val library by lazy {
        LibraryRepository(
            DatabaseModule.provideFavoriteDao(db), DatabaseModule.provideFolderDao(db), DatabaseModule.provideWatchHistoryDao(db),
            LibraryModule.provideLibraryApi(http),
        )
    }
    /**
     * DLNA discovery and browsing take the raw OkHttp client, not the wrapping HttpClient.
     */
    val dlna by lazy { DlnaRepository(DlnaDiscovery(context, okHttp, appLog), DlnaBrowser(okHttp), context) }

    /**
     * Each call builds a new repository. The api parameter lets a test swap the network side while
     * keeping this graph's list cache and search index.
     */
    fun catalog(api: CatalogApi = NetworkModule.provideCatalogApi(http)) = RepositoryModule.provideRepository(
        api, RepositoryModule.provideLocal(DatabaseModule.provideListCacheDao(db)), SearchModule.provideSearchIndexer(search),
    )
}
