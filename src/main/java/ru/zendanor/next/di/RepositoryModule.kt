/*
 * Wires the catalog repository: the local cache source is a Room-backed implementation over
 * ListCacheDao, and the repository combines it with the network CatalogApi and the SearchIndexer.
 */
package ru.zendanor.next.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.zendanor.next.core.data.CatalogLocalDataSource
import ru.zendanor.next.core.data.CatalogRepository
import ru.zendanor.next.core.data.RoomCatalogLocalDataSource
import ru.zendanor.next.core.database.dao.ListCacheDao
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.core.search.SearchIndexer

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {
    @Provides
    @Singleton
    fun provideLocal(dao: ListCacheDao): CatalogLocalDataSource = RoomCatalogLocalDataSource(dao)

    @Provides
    @Singleton
    fun provideRepository(
        api: CatalogApi,
        local: CatalogLocalDataSource,
        searchIndexer: SearchIndexer,
    ): CatalogRepository = CatalogRepository(api, local, searchIndexer = searchIndexer)
}
