/*
 * Binds LibraryApi to ZendanorLibraryApi as one singleton on the shared HttpClient, so library
 * requests reuse the same OkHttp client as the other APIs.
 */
package ru.zendanor.next.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.zendanor.next.core.network.HttpClient
import ru.zendanor.next.core.network.ZendanorLibraryApi
import ru.zendanor.next.core.network.LibraryApi

@Module
@InstallIn(SingletonComponent::class)
object LibraryModule {
    @Provides
    @Singleton
    fun provideLibraryApi(http: HttpClient): LibraryApi = ZendanorLibraryApi(http)
}
