/*
 * Runs one background loop that, after an initial wait, repeatedly waits for connectivity, asks
 * the manager to poll, then sleeps. The started flag makes start idempotent, and nothing here
 * cancels the scope, so the loop runs as long as this singleton.
 */
package ru.zendanor.next.core.messages

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.zendanor.next.core.network.ConnectivityMonitor

/**
 * Фоновая проверка сообщений с сервера: периодически спрашиваем сервер, есть ли новое.
 * Сеть ждём явно ([ConnectivityMonitor]) перед каждым запросом.
 */
@Singleton
class ImportantMessagePoller @Inject constructor(
    private val manager: ImportantMessageManager,
    private val network: ConnectivityMonitor,
) {
    private var started = false
    /**
     * SupervisorJob keeps the scope usable if a launched child fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Идемпотентно: повторный вызов не запускает второй цикл. */
    fun start() {
        if (started) return
        started = true
        scope.launch {
            // The first poll happens no sooner than 5 minutes (300000 ms) after start.
            delay(FIRST_DELAY_MS)
            while (isActive) {
                network.awaitOnline()
                manager.poll()
                // The 10-minute (600000 ms) pause starts after poll returns, so the real period is
                // longer by the poll time and any offline wait.
                delay(INTERVAL_MS)
            }
        }
    }

    private companion object {
        const val FIRST_DELAY_MS = 5 * 60 * 1000L
        const val INTERVAL_MS = 10 * 60 * 1000L
    }
}
