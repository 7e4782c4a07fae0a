/*
 * Handles a PackageInstaller status broadcast: reads the status, the message and the "apk_path"
 * extra, logs them, and maps the status to toast text. A pending-user-action status launches the
 * confirmation activity and returns early. Any other status deletes the downloaded APK, shows the
 * toast and, on success, relaunches the app via launchApp.
 */
package ru.zendanor.next.feature.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Parcelable
import android.widget.Toast
import dagger.hilt.android.EntryPointAccessors
import ru.zendanor.next.core.logging.AppLog
import ru.zendanor.next.core.update.UpdateDownloads

class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra defaults to STATUS_FAILURE, which falls through to the generic
        // error text.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
        val apkPath = intent.getStringExtra("apk_path")
        val appContext = context.applicationContext
        // Gets the logger through a Hilt entry point on the application context instead of
        // injection.
        val log = EntryPointAccessors.fromApplication(appContext, InstallLogEntryPoint::class.java).appLog()
        log.i("Update", "install status=$status message=$message")
        val text = when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                "Обновление установлено"
            }
            PackageInstaller.STATUS_FAILURE_BLOCKED -> "Установка заблокирована"
            PackageInstaller.STATUS_FAILURE_ABORTED -> "Установка отменена"
            PackageInstaller.STATUS_FAILURE_INVALID -> "Повреждённый APK"
            PackageInstaller.STATUS_FAILURE_CONFLICT -> "Конфликт подписи или версии"
            PackageInstaller.STATUS_FAILURE_STORAGE -> "Недостаточно места"
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> "APK несовместим с устройством"
            // The installer needs user confirmation, so its intent is started with NEW_TASK
            // because the context here is not an activity.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_INTENT) as? Intent
                if (confirm != null) {
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    runCatching { context.startActivity(confirm) }
                        .onFailure { log.e("Update", "cannot open installer UI", it) }
                }
                // Returns early so the APK is kept and no toast appears while the session is still
                // pending.
                return
            }
            else -> "Ошибка установки"
        }
        // Runs for every final status, so the APK is deleted on success or failure. The result
        // only decides whether the removal is logged.
        if (UpdateDownloads.delete(apkPath)) {
            log.i("Update", "downloaded APK removed after install status=$status")
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        if (status == PackageInstaller.STATUS_SUCCESS) launchApp(context, log)
    }

    private fun launchApp(context: Context, log: AppLog) {
        // Looks up the app's own launcher intent; null means there is no launchable activity, so
        // only a warning is logged.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launchIntent == null) {
            log.w("Update", "launch after install: launch intent not found")
            return
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        runCatching { context.startActivity(launchIntent) }
            .onSuccess { log.i("Update", "launch after install: started") }
            .onFailure { log.e("Update", "launch after install failed", it) }
    }
}
