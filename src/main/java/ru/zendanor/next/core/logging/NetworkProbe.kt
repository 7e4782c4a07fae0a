/*
 * Every INTERVAL_MS, requests each address in TARGETS in turn with the shared OkHttpClient and
 * logs either the HTTP code with elapsed milliseconds or the exception. start launches the loop on
 * an IO scope owned by the singleton, and probe runs one pass.
 */
package ru.zendanor.next.core.logging

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Периодическая диагностика сети: раз в [INTERVAL_MS] запрашивает адреса из [TARGETS]
 * через общий OkHttpClient и пишет в лог код ответа и время запроса либо ошибку.
 *
 * Запросы выполняются по очереди блокирующим execute, не enqueue.
 */
@Singleton
class NetworkProbe @Inject constructor(
    private val client: OkHttpClient,
    private val appLog: AppLog,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun start() {
        scope.launch {
            while (isActive) {
                // The first pass runs as soon as start is called, and the delay only separates
                // later passes.
                probe()
                delay(INTERVAL_MS)
            }
        }
    }

    private fun probe() {
        for (target in TARGETS) {
            // The time covers building and executing the request until execute returns, before any
            // body is read.
            val start = System.currentTimeMillis()
            try {
                val request = Request.Builder()
                    .url(target)
                    .header("User-Agent", "zendanor 2.0")
                    .build()
                client.newCall(request).execute().use { response ->
                    val ms = System.currentTimeMillis() - start
                    appLog.i("Probe", "$target -> HTTP ${response.code}, ${ms} ms")
                }
            } catch (e: Exception) {
                // A failure is logged for that target only, and the loop moves on to the remaining
                // addresses.
                appLog.w("Probe", "$target -> ${e.javaClass.simpleName}: ${e.message}")
            }
        }
    }

    private companion object {
        // 6 часов
        const val INTERVAL_MS = 6L * 60L * 60L * 1000L

        val TARGETS = listOf(
            "https://media.example/public/series?page=1",
            "http://media.example/public/series?page=1",
        )
    }
}
