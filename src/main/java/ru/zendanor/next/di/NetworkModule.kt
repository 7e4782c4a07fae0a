/*
 * Builds the single OkHttpClient and wraps it, together with AppLog, in the HttpClient that every
 * Zendanor API binding receives. CatalogApi is bound to ZendanorApi here.
 */
package ru.zendanor.next.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient

import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.network.CatalogApi
import ru.zendanor.next.core.network.HttpClient
import ru.zendanor.next.core.network.ZendanorApi

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideOkHttp(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .callTimeout(45, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

    @Provides
    @Singleton
    fun provideHttpClient(
        client: OkHttpClient,
        appLog: AppLog,
    ): HttpClient = HttpClient(client, appLog)

    @Provides
    @Singleton
    fun provideCatalogApi(http: HttpClient): CatalogApi = ZendanorApi(http)
}
