/*
 * Provides one SearchRepository, built from the catalog API and the search index and history DAOs,
 * and also exposes it as SearchIndexer.
 */
package ru.zendanor.next.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.zendanor.next.core.database.dao.SearchHistoryDao
import ru.zendanor.next.core.database.dao.SearchIndexDao
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.core.search.SearchIndexer
import ru.zendanor.next.core.search.SearchRepository

@Module
@InstallIn(SingletonComponent::class)
object SearchModule {
    @Provides
    @Singleton
    fun provideSearchRepository(
        api: CatalogApi,
        indexDao: SearchIndexDao,
        historyDao: SearchHistoryDao,
    ): SearchRepository = SearchRepository(api, indexDao, historyDao)

    // Тот же экземпляр SearchRepository, но под типом SearchIndexer
    @Provides
    @Singleton
    fun provideSearchIndexer(repository: SearchRepository): SearchIndexer = repository
}
