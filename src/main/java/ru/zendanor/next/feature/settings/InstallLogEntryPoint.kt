/*
 * Lets code that Hilt does not inject fetch AppLog from the application-wide component.
 */
package ru.zendanor.next.feature.settings

import ru.zendanor.next.core.logging.AppLog

/**
 * Hilt entry point exposing [AppLog].
 */
@dagger.hilt.EntryPoint
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
interface InstallLogEntryPoint {
    fun appLog(): AppLog
}
