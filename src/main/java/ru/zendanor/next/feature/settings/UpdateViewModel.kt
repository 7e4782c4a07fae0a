/*
 * Drives in-app updating for the settings screen. check() asks UpdateChecker for a release and
 * decides whether to offer it. downloadAndInstall() fetches the device's APK through
 * DownloadManager, verifies it and hands it to PackageInstaller. Both paths report only through
 * one UpdateUiState flow, and its isChecking and isDownloading flags keep a repeated tap from
 * starting a second job. The download path is a fixed chain of gates (free space, old-file
 * cleanup, polling, size, SHA-256, archive preflight, install permission); each failing gate
 * clears isDownloading, sets error and returns before the next gate runs.
 */
package ru.zendanor.next.feature.settings

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.zendanor.next.core.diagnostics.DeviceInfoProvider
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.update.ApkInspector
import ru.zendanor.next.core.update.UpdateChecker
import ru.zendanor.next.core.update.UpdateDownloads
import ru.zendanor.next.core.update.UpdateInfo

/**
 * Uses the application Context, so every startActivity below must add FLAG_ACTIVITY_NEW_TASK;
 * launching from a non-Activity context requires it.
 */
class UpdateViewModel @Inject constructor(
    private val checker: UpdateChecker,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val appLog: AppLog,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Only this class writes the state; state gives the screen a read-only type over the same
     * flow.
     */
    private val _state = MutableStateFlow(UpdateUiState())
    val state: StateFlow<UpdateUiState> = _state

    // Первичная проверка не шумит ошибками — тихий режим.
    init { check(silent = true) }

    /**
     * A call while isChecking is true returns at once. With silent set, the no-update and failure
     * outcomes leave error null. The different-build message is shown even when silent.
     */
    fun check(silent: Boolean = false) {
        if (_state.value.isChecking) return
        _state.update { it.copy(isChecking = true, error = null) }
        viewModelScope.launch {
            // A success holding null info means the checker offers no release.
            checker.check()
                .onSuccess { info ->
                    if (info == null) {
                        _state.update {
                            it.copy(
                                isChecking = false,
                                info = null,
                                error = if (silent) null else "Установлена последняя версия",
                            )
                        }
                        // Leaves the coroutine so the version comparison below is skipped.
                        return@launch
                    }
                    // versionCode установленной сборки
                    val installedCode = 70
                    val installedSha256 = deviceInfoProvider.installedApkSha256()
                    // Picks the APK for the device's ABI list, or null when none fits; the hash
                    // comparison needs it.
                    val apk = info.apkFor(Build.SUPPORTED_ABIS.toList())
                    val newer = info.versionCode > installedCode
                    // Offers a reinstall of the same versionCode when the hashes differ. All three
                    // values must be known, so a missing installed hash or missing APK never
                    // counts as a different build. Hashes differing only in letter case count as
                    // equal.
                    val sameVersionDifferentBuild = info.versionCode == installedCode &&
                        installedSha256 != null &&
                        apk != null &&
                        !installedSha256.equals(apk.sha256, ignoreCase = true)
                    appLog.i(
                        "Update",
                        "check result: ${info.versionName}, newer=$newer, differentBuild=$sameVersionDifferentBuild, installedSha=$installedSha256, apkSha=${apk?.sha256}",
                    )
                    // An older release clears info, so only a newer release or a different build
                    // stays offered. A manual check that finds nothing newer shows the
                    // already-latest message.
                    _state.update {
                        it.copy(
                            isChecking = false,
                            info = if (newer || sameVersionDifferentBuild) info else null,
                            error = when {
                                sameVersionDifferentBuild -> "Версия совпадает, но сборка отличается по SHA256"
                                !silent && !newer -> "Установлена последняя версия"
                                else -> null
                            },
                            differentBuild = sameVersionDifferentBuild,
                        )
                    }
                }
                .onFailure { error ->
                    appLog.w("Update", "check failed: ${error.message}")
                    // copy leaves info untouched, so an offer from an earlier check survives a
                    // failed recheck.
                    _state.update {
                        it.copy(
                            isChecking = false,
                            error = if (silent) null else "Не удалось проверить обновление",
                        )
                    }
                }
        }
    }

    /**
     * Clears only the offer and the message; a running download keeps going and may set error
     * again.
     */
    fun dismiss() {
        _state.update { it.copy(info = null, error = null) }
    }

    fun openDownloadPage(info: UpdateInfo) {
        // Открываем APK под архитектуру устройства, иначе страницу загрузки.
        val apk = info.apkFor(Build.SUPPORTED_ABIS.toList())
        // Falls back to the release page when no APK matches the device.
        val target = apk?.url ?: info.pageUrl
        // A failure here, for example when no app handles the link, becomes a message that quotes
        // the target.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }.onFailure {
            _state.update { state -> state.copy(error = "Не удалось открыть ссылку: $target") }
        }
    }

    /**
     * Скачать подходящий APK через DownloadManager, проверить размер, SHA256 и
     * подпись и запустить установку через PackageInstaller.
     */
    fun downloadAndInstall(info: UpdateInfo) {
        // Blocks a second download; the flag is set below before the coroutine starts, so the
        // guard takes effect at once.
        if (_state.value.isDownloading) return
        // abi is the first supported ABI found in info.apks. It serves only the log and the file
        // name, and it may be null while apkFor still returns an APK, in which case the name uses
        // universal.
        val abi = Build.SUPPORTED_ABIS.firstOrNull { it in info.apks }
        val apk = info.apkFor(Build.SUPPORTED_ABIS.toList())
        if (apk == null) {
            _state.update { it.copy(error = "Нет APK для этого устройства. Скачайте вручную: ${info.pageUrl}") }
            return
        }
        appLog.i("Update", "download start: ${info.versionName}, abi=${abi ?: "universal"}")
        // versionName 1.2 and abi arm64-v8a end the name in -1.2-arm64-v8a.apk. The same name
        // locates the finished file later.
        val fileName = "zendanor-next-${info.versionName}-${abi ?: "universal"}.apk"
        _state.update { it.copy(isDownloading = true, downloadProgress = 0, error = null) }
        viewModelScope.launch {
            val device = deviceInfoProvider.collect()
            // Asks for three times the APK size, but never less than MIN_FREE_BYTES. A 40 MB APK
            // needs 120 MB, so the 500 MiB floor applies; a 200 MiB APK needs 600 MiB.
            val requiredBytes = maxOf(apk.size * 3, MIN_FREE_BYTES)
            if (device.freeBytes < requiredBytes) {
                appLog.w("Update", "not enough space: free=${device.freeBytes}, required=$requiredBytes")
                _state.update {
                    it.copy(
                        isDownloading = false,
                        error = "Недостаточно места: свободно ${device.freeBytes / 1024 / 1024} МБ, нужно ~${requiredBytes / 1024 / 1024} МБ. Освободите память на ТВ.",
                    )
                }
                return@launch
            }
            // Runs on the IO dispatcher before the enqueue. The returned counts are only logged.
            val cleanup = withContext(Dispatchers.IO) { UpdateDownloads.cleanup(context) }
            appLog.i("Update", "old APK cleanup: files=${cleanup.deletedFiles}, bytes=${cleanup.freedBytes}")
            // The destination is the app's external Downloads directory, the same one the size and
            // hash checks read from.
            val request = DownloadManager.Request(Uri.parse(apk.url))
                .setTitle("Zendanor Next ${info.versionName}")
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // getSystemService can return null, which ends the job with a message.
            val dm = context.getSystemService(DownloadManager::class.java) ?: run {
                _state.update { it.copy(isDownloading = false, error = "DownloadManager недоступен") }
                return@launch
            }
            val downloadId = dm.enqueue(request)
            // Ждём завершения, опрашивая статус раз в секунду.
            delay(1_000)
            // Polls every second. Progress is published only while the download runs, and the loop
            // ends only when queryDownload reports success or failure.
            var status = queryDownload(dm, downloadId)
            while (!status.failed && !status.successful) {
                _state.update { it.copy(downloadProgress = status.progress) }
                delay(1_000)
                status = queryDownload(dm, downloadId)
            }
            if (status.failed) {
                _state.update { it.copy(isDownloading = false, error = "Не удалось скачать APK") }
                return@launch
            }
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
            // A size of zero or less in the release data skips this check.
            if (apk.size > 0 && file.length() != apk.size) {
                _state.update {
                    it.copy(isDownloading = false, error = "Размер APK не совпал: ${file.length()} вместо ${apk.size}")
                }
                return@launch
            }
            // Hashing runs on the IO dispatcher. A null result from a read error counts as a
            // mismatch.
            val actualSha256 = withContext(Dispatchers.IO) { sha256(file) }
            if (actualSha256 == null || !actualSha256.equals(apk.sha256, ignoreCase = true)) {
                _state.update { it.copy(isDownloading = false, error = "SHA256 не совпал, установка отменена") }
                return@launch
            }
            // Device info is collected again here to get the installed signature for the
            // preflight.
            val archiveInfo = withContext(Dispatchers.IO) { ApkInspector.inspect(context, file) }
            val currentDevice = deviceInfoProvider.collect()
            // A per-APK signature takes priority over the release-wide one.
            val expectedSignature = apk.signatureSha256 ?: info.signatureSha256
            // The first matching case wins. Each signature check is skipped when either side is
            // null. The ABI check passes when the archive lists no ABIs.
            val preflightError = when {
                archiveInfo == null -> "Не удалось прочитать APK"
                archiveInfo.packageName != context.packageName -> "Другой package name: ${archiveInfo.packageName}"
                // Compares with the same 70 that check() uses as installedCode; an equal code
                // passes, so a same-version rebuild can be installed.
                archiveInfo.versionCode < 70 -> "APK старее установленной версии"
                expectedSignature != null && archiveInfo.signatureSha256 != null &&
                    !archiveInfo.signatureSha256.equals(expectedSignature, ignoreCase = true) ->
                    "Подпись APK не совпадает с ожидаемой"
                currentDevice.signatureSha256 != null && archiveInfo.signatureSha256 != null &&
                    !archiveInfo.signatureSha256.equals(currentDevice.signatureSha256, ignoreCase = true) ->
                    "Подпись APK не совпадает с установленной"
                archiveInfo.abis.isNotEmpty() && archiveInfo.abis.none { it in Build.SUPPORTED_ABIS } ->
                    "APK не содержит ABI устройства: ${archiveInfo.abis}"
                else -> null
            }
            if (preflightError != null) {
                appLog.e("Update", "preflight failed: $preflightError")
                _state.update { it.copy(isDownloading = false, error = preflightError) }
                return@launch
            }
            appLog.i(
                "Update",
                "preflight ok: package=${archiveInfo?.packageName}, versionCode=${archiveInfo?.versionCode}, signature=${archiveInfo?.signatureSha256}, abis=${archiveInfo?.abis}",
            )

            // Начиная с Android 8 установка APK из приложения требует
            // разрешения «Установка из неизвестных источников».
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !context.packageManager.canRequestPackageInstalls()
            ) {
                // The verified file is not reused: a later call repeats the whole chain, including
                // cleanup and download.
                appLog.w("Update", "install permission missing")
                _state.update {
                    it.copy(
                        isDownloading = false,
                        error = "Разрешите установку из этого приложения в настройках Android",
                    )
                }
                val settings = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"),
                )
                // If the per-app permission screen cannot open, general settings are tried. A
                // second failure is ignored, since the error message is already set.
                runCatching { context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    .onFailure {
                        // Если экран разрешения недоступен — откроем общие настройки.
                        runCatching {
                            context.startActivity(
                                Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        }
                    }
                return@launch
            }
            // Success means only that the session was committed. The install outcome reaches
            // InstallResultReceiver through the PendingIntent.
            runCatching { installWithPackageInstaller(file, info) }
                .onSuccess {
                    appLog.i("Update", "install session started: ${info.versionName}")
                    _state.update { it.copy(isDownloading = false, error = "Подтвердите установку в системном окне") }
                }
                .onFailure { e ->
                    appLog.e("Update", "install failed: ${e.message}", e)
                    _state.update {
                        it.copy(isDownloading = false, error = "Не удалось запустить установку: ${e.message}")
                    }
                }
        }
    }

    /**
     * Any exception thrown here is caught by the runCatching in downloadAndInstall and shown as a
     * message.
     */
    @Throws(IOException::class)
    private fun installWithPackageInstaller(file: File, info: UpdateInfo) {
        val installer = context.packageManager.packageInstaller
        // Limits the session to this app's own package. setSize lets the installer check space
        // before the write.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(context.packageName)
            setSize(file.length())
        }
        val sessionId = installer.createSession(params)
        // Writes the whole file as the single entry base.apk. fsync flushes the bytes before
        // commit, and use closes the session afterwards.
        installer.openSession(sessionId).use { session ->
            session.openWrite("base.apk", 0, file.length()).use { output ->
                file.inputStream().use { input -> input.copyTo(output) }
                session.fsync(output)
            }
            // The receiver gets the session id and the file path as extras.
            val intent = Intent(context, InstallResultReceiver::class.java)
                .putExtra("session_id", sessionId)
                .putExtra("apk_path", file.absolutePath)
            // From API 31 a PendingIntent must declare its mutability. It is mutable because the
            // installer adds status extras to it.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else 0
            // Using sessionId as the request code keeps each session's PendingIntent distinct;
            // FLAG_UPDATE_CURRENT refreshes the extras when the code repeats.
            val callback = PendingIntent.getBroadcast(context, sessionId, intent, flags)
            session.commit(callback.intentSender)
        }
        appLog.i("Update", "PackageInstaller session ${info.versionName} committed")
    }

    private fun queryDownload(dm: DownloadManager, id: Long): DownloadStatus {
        val cursor = dm.query(DownloadManager.Query().setFilterById(id))
            ?: return DownloadStatus()
        cursor.use {
            // A missing row counts as failed, which ends the polling loop.
            if (!it.moveToFirst()) return DownloadStatus(failed = true)
            val status = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val done = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val total = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // 30 MB done of 120 MB gives 25. An unknown or zero total gives 0.
            val progress = if (total > 0) (done * 100 / total).toInt() else 0
            return when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> DownloadStatus(progress, successful = true)
                DownloadManager.STATUS_FAILED -> DownloadStatus(progress, failed = true)
                else -> DownloadStatus(progress)
            }
        }
    }

    /**
     * Streams the file through SHA-256 and returns 64 lowercase hex characters, two per byte. Any
     * exception yields null.
     */
    private fun sha256(file: File): String? = runCatching {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val size = input.read(buffer)
                // read returns -1 at end of stream, which ends the loop.
                if (size <= 0) break
                digest.update(buffer, 0, size)
            }
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    }.getOrNull()

    /**
     * Both flags false means the download is still pending or running.
     */
    private data class DownloadStatus(
        val progress: Int = 0,
        val successful: Boolean = false,
        val failed: Boolean = false,
    )

    /**
     * MIN_FREE_BYTES works out to 524,288,000 bytes.
     */
    private companion object {
        /** Минимальный запас свободного места перед скачиванием. */
        const val MIN_FREE_BYTES = 500L * 1024 * 1024
    }
}
