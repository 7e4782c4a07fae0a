/*
 * Binds TvApi to ZendanorTvApi as a singleton over the shared HttpClient, so TV requests use the
 * same OkHttp client and timeouts as the rest of the app.
 */
package ru.zendanor.next.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.zendanor.next.core.network.HttpClient
import ru.zendanor.next.core.network.ZendanorTvApi
import ru.zendanor.next.core.network.TvApi

@Module
@InstallIn(SingletonComponent::class)
object TvModule {
    @Provides
    @Singleton
    fun provideTvApi(http: HttpClient): TvApi = ZendanorTvApi(http)
}
