/*
 * Runs history sync in the background about once a minute while the network is online, on this
 * singleton's own IO scope; start begins the loop and later calls do nothing.
 */
package ru.zendanor.next.core.history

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
 * Фоновый периодический синк истории.
 */
@Singleton
class HistorySyncPoller @Inject constructor(
    private val sync: HistorySyncRepository,
    private val network: ConnectivityMonitor
) {
    /**
     * SupervisorJob keeps the scope usable if a launched child fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var started = false

    fun start() {
        if (started) return
        started = true
        scope.launch {
            // Первая попытка через минуту после запуска, дальше раз в минуту, пока есть сеть.
            delay(60_000L)
            while (isActive) {
                // An offline tick skips the sync and simply waits another minute.
                if (network.online.value) sync.sync()
                delay(60_000L)
            }
        }
    }
}
