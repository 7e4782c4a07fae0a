/*
 * Sets up the Hilt-injected application at process start by installing a Coil image loader that
 * can decode GIFs and animated images, then starting background work. Cache cleanup,
 * update-download cleanup and delayed tasks run as separate coroutines in one shared IO scope. The
 * pollers and the pending log upload are started synchronously on the main thread. A chained
 * uncaught-exception handler logs and uploads crashes.
 */
package ru.zendanor.next

import android.app.Application
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.zendanor.next.core.database.dao.ListCacheDao
import ru.zendanor.next.core.diagnostics.DeviceInfoProvider
import ru.zendanor.next.core.favorites.FavoritesSyncPoller
import ru.zendanor.next.core.history.HistorySyncPoller
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.logging.LogUploader
import ru.zendanor.next.core.logging.NetworkProbe
import ru.zendanor.next.core.messages.ImportantMessagePoller
import ru.zendanor.next.core.search.SearchBootstrap
import ru.zendanor.next.core.update.UpdateDownloads
import ru.zendanor.next.core.update.UpdateMonitor

@HiltAndroidApp(Application::class)
class ZendanorNextApp : Hilt_ZendanorNextApp() {

    @Inject lateinit var appLog: AppLog

    @Inject lateinit var messagePoller: ImportantMessagePoller

    @Inject lateinit var updateMonitor: UpdateMonitor

    @Inject lateinit var deviceInfoProvider: DeviceInfoProvider

    @Inject lateinit var searchBootstrap: SearchBootstrap

    @Inject lateinit var historySyncPoller: HistorySyncPoller

    @Inject lateinit var favoritesSyncPoller: FavoritesSyncPoller

    @Inject lateinit var listCacheDao: ListCacheDao

    @Inject lateinit var logUploader: LogUploader

    @Inject lateinit var networkProbe: NetworkProbe

    /**
     * SupervisorJob keeps a failure in one launched task from cancelling the other tasks in this
     * scope.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()

        Coil.setImageLoader(
            ImageLoader.Builder(this)
                .components(
                    ComponentRegistry.Builder()
                        .add(GifDecoder.Factory())
                        .add(ImageDecoderDecoder.Factory())
                        .build(),
                )
                .build(),
        )

        cleanupScope.launch {
            // Drop list cache entries older than a week.
            val cutoff = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
            listCacheDao.deleteOlderThan(cutoff)
        }

        cleanupScope.launch {
            // The second argument is six hours in milliseconds, 21,600,000.
            val cleanup = UpdateDownloads.cleanup(
                this@ZendanorNextApp,
                6 * 60 * 60 * 1000L,
            )
            if (cleanup.deletedFiles > 0) {
                appLog.i("Update", "startup cleanup: files=${cleanup.deletedFiles}, bytes=${cleanup.freedBytes}")
            }
        }

        cleanupScope.launch {
            // The delays of 8, 12, 15, 20 and 60 seconds are all counted from onCreate in parallel
            // coroutines, which staggers this work after launch.
            delay(8_000)
            val info = deviceInfoProvider.collect()
            deviceInfoProvider.log(appLog, info)
        }

        cleanupScope.launch {
            delay(20_000)
            searchBootstrap.start()
        }
        cleanupScope.launch {
            delay(15_000)
            networkProbe.start()
        }

        // These calls run in this order on the main thread before onCreate returns.
        updateMonitor.start()
        messagePoller.start()
        historySyncPoller.start()
        favoritesSyncPoller.start()
        logUploader.uploadPending()
        cleanupScope.launch {
            delay(12_000)
            logUploader.uploadIfDue()
        }
        cleanupScope.launch {
            delay(60_000)
            // After the first run at 60 s, this repeats every hour for as long as the process
            // lives.
            while (true) {
                logUploader.uploadErrorsIfDue()
                delay(3_600_000)
            }
        }

        appLog.i("App", "Zendanor Next started")

        // The existing handler is captured before it is replaced so the chain can still reach it.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            appLog.e("Crash", throwable.message ?: "Uncaught exception", throwable)
            // The upload blocks because the crashing thread is about to be handed to the previous
            // handler.
            logUploader.uploadCrashBlocking(throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
