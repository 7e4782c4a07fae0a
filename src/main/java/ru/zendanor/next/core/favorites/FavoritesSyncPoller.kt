/*
 * Runs a background loop that waits one minute, then calls the repository's sync every ten minutes
 * while the connectivity monitor reports online.
 */
package ru.zendanor.next.core.favorites

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.zendanor.next.core.network.ConnectivityMonitor

/** Periodically syncs favorites while the device is online. */
@Singleton
class FavoritesSyncPoller @Inject constructor(
    private val sync: FavoritesSyncRepository,
    private val network: ConnectivityMonitor,
) {
    private var started = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun start() {
        // Later calls return here, so only the first start launches a loop.
        if (started) return
        started = true
        scope.launch {
            // Initial delay of one minute, then every ten minutes.
            delay(60_000L)
            while (isActive) {
                // When offline, the round is skipped but the full ten-minute wait still runs
                // before the next check.
                if (network.online.value) sync.sync()
                delay(10 * 60_000L)
            }
        }
    }
}
