/*
 * Polls an update checker in the background and publishes the update the UI should offer, or null,
 * through a StateFlow. start() launches one loop on an IO scope that waits, calls checkNow() and
 * sleeps. checkNow() decides whether to show an update from the offered version code, the
 * installed APK hash and a dismissed version kept in SharedPreferences. dismiss() writes that same
 * stored value, so the two methods share it.
 */
package ru.zendanor.next.core.update

import android.content.Context
import android.os.Build

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import ru.zendanor.next.core.diagnostics.DeviceInfoProvider
import ru.zendanor.next.core.logging.AppLog

/**
 * Фоновая проверка обновлений для авто-плашки на экранах. Раз в 2 часа
 * спрашивает UpdateChecker, не вышла ли версия новее установленной.
 * "Позже" запоминает версию — плашка не вернётся, пока не появится
 * ещё более новый релиз.
 *
 * Та же версия с другим хешем APK тоже считается обновлением.
 */
@Singleton
class UpdateMonitor @Inject constructor(
    private val checker: UpdateChecker,
    private val deviceInfo: DeviceInfoProvider,
    private val appLog: AppLog,
    @ApplicationContext context: Context,
) {
    private val preferences =
        context.getSharedPreferences("update_monitor", Context.MODE_PRIVATE)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _available = MutableStateFlow<UpdateInfo?>(null)
    /**
     * null — обновления нет (или уже отклонено). Меняется после checkNow().
     */
    val available: StateFlow<UpdateInfo?> = _available

    /**
     * Guards start() so that repeated calls launch only one polling loop.
     */
    private var started = false

    fun start() {
        if (started) return
        started = true
        scope.launch {
            delay(20_000) // первая проверка — через 20 секунд после start()
            while (true) {
                checkNow()
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * A failed check leaves the current value as it was, while a successful null result clears it.
     */
    suspend fun checkNow() {
        val info = checker.check().getOrElse { error ->
            appLog.w("Update", "background check failed: ${error.message}")
            return
        }
        if (info == null) {
            _available.value = null
            return
        }
        // Any failure reading the installed hash becomes null, which rules out the same-version
        // rebuild case instead of aborting the check; likewise, no APK for the device ABIs makes
        // offered null.
        val installedHash = runCatching { deviceInfo.installedApkSha256() }.getOrNull()
        val offered = info.apkFor(Build.SUPPORTED_ABIS.toList())
        // 70 — versionCode установленной сборки
        val differentBuild = info.versionCode == 70 &&
            installedHash != null && offered != null &&
            !installedHash.equals(offered.sha256, ignoreCase = true)
        val newer = info.versionCode > 70
        val dismissedVersion = preferences.getInt(KEY_DISMISSED_VERSION, 0)
        // For example, a stored dismissed version 71 with a check returning 71 gives show=false,
        // and a later check returning 72 gives show=true; the default 0 applies when nothing was
        // dismissed yet.
        val show = (newer || differentBuild) && info.versionCode != dismissedVersion
        appLog.i(
            "Update",
            "background check: ${info.versionName}, newer=$newer, " +
                "differentBuild=$differentBuild, show=$show",
        )
        _available.value = if (show) info else null
    }

    fun dismiss(info: UpdateInfo) {
        // Only one dismissed version is kept, so dismissing another overwrites it.
        preferences.edit().putInt(KEY_DISMISSED_VERSION, info.versionCode).apply()
        // The flow is cleared only if it still holds the same version, so a different offer
        // already published stays visible.
        if (_available.value?.versionCode == info.versionCode) _available.value = null
    }

    private companion object {
        const val KEY_DISMISSED_VERSION = "dismissed_version"
        /**
         * 2 * 60 * 60_000 = 7,200,000 ms, two hours between checks.
         */
        const val CHECK_INTERVAL_MS = 2 * 60 * 60_000L
    }
}
