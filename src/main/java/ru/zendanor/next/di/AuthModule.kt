/*
 * Hilt bindings in the singleton component that give the app one SessionStore, backed by
 * SecureSessionStore over the application context, and one AuthApi built on the shared HttpClient.
 */
package ru.zendanor.next.di

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.zendanor.next.core.auth.SecureSessionStore
import ru.zendanor.next.core.auth.SessionStore
import ru.zendanor.next.core.network.AuthApi
import ru.zendanor.next.core.network.HttpClient
import ru.zendanor.next.core.network.ZendanorAuthApi

@Module
@InstallIn(SingletonComponent::class)
object AuthModule {
    @Provides
    @Singleton
    fun provideSessionStore(
        @ApplicationContext context: Context,
    ): SessionStore = SecureSessionStore(context)

    /**
     * The HttpClient comes from NetworkModule, so auth calls share its OkHttp client and timeouts.
     */
    @Provides
    @Singleton
    fun provideAuthApi(http: HttpClient): AuthApi = ZendanorAuthApi(http)
}
