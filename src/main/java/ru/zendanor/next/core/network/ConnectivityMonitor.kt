/*
 * Tracks whether an internet-capable network is present and exposes this as a StateFlow. The value
 * is seeded by a direct check of the active network. A ConnectivityManager callback registered in
 * init then keeps it current, and awaitOnline polls the same check to suspend callers.
 */
package ru.zendanor.next.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Простой монитор сети: следит за доступностью через [ConnectivityManager]
 * (с API 24 — колбэк по умолчанию) и даёт [awaitOnline] для ожидания восстановления.
 */
@Singleton
class ConnectivityMonitor @Inject constructor(@ApplicationContext context: Context) {

    /**
     * Declared before _online because isCurrentlyOnline reads it during construction. A null
     * manager makes every check report offline.
     */
    private val manager = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Seeded synchronously, so collectors see a real state before any callback fires.
     */
    private val _online = MutableStateFlow(isCurrentlyOnline())
    val online: StateFlow<Boolean> = _online

    init {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { _online.value = true }
            // Re-checks instead of writing false, since another network may still be active.
            override fun onLost(network: Network) { _online.value = isCurrentlyOnline() }
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                _online.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        // Registration errors are swallowed. Online then changes only through awaitOnline.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager?.registerDefaultNetworkCallback(callback)
            } else {
                val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                manager?.registerNetworkCallback(request, callback)
            }
        }
    }

    /** Сеть есть прямо сейчас (быстрая проверка активной сети). */
    private fun isCurrentlyOnline(): Boolean {
        val m = manager ?: return false
        val net = m.activeNetwork ?: return false
        val caps = m.getNetworkCapabilities(net) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Ждёт, пока сеть не появится: проверяет активную сеть, опрашивая её каждую секунду. */
    suspend fun awaitOnline() {
        // If the network returns 2.5 s after the call, the checks at 0, 1 and 2 s fail, and the
        // call returns after the check near 3 s.
        while (!isCurrentlyOnline()) {
            _online.value = false
            delay(1_000)
        }
        _online.value = true
    }
}
