/*
 * Collects a DeviceInfo snapshot from PackageManager, Build, the display, the locale, the external
 * files directory and the installed APK, and writes it to the app log. All IO runs on Dispatchers.IO.
 */
package ru.zendanor.next.core.diagnostics

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.StatFs
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zendanor.next.core.logging.AppLog

@Singleton
class DeviceInfoProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * The whole snapshot is built on Dispatchers.IO, because hashing the APK and querying StatFs
     * touch storage.
     */
    suspend fun collect(): DeviceInfo = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val pkg = packageInfo(pm)
        // With no sourceDir this becomes File(""), whose length is 0.
        val apk = File(context.applicationInfo.sourceDir.orEmpty())
        val metrics = context.resources.displayMetrics
        val leanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        val touchscreen = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
        // Only the type bits of uiMode are compared, so night-mode bits do not affect the TV
        // check.
        val uiModeTv = (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION
        // When external storage is unavailable, getExternalFilesDir returns null and the free and
        // total space come from internal files storage instead.
        val stat = StatFs((context.getExternalFilesDir(null) ?: context.filesDir).path)
        // This intent is only resolved, never started; installerActivity records which activity
        // would open an APK of this type, or stays empty when none would.
        val installIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://${context.packageName}/update.apk"), "application/vnd.android.package-archive")
        // isTelevision is true when either the leanback feature or the TV UI mode is present. The
        // version code is longVersionCode narrowed to Int on P and later, versionCode before P,
        // and 0 when package info is missing. Missing strings become empty.
        DeviceInfo(
            appVersion = pkg?.versionName.orEmpty(),
            appVersionCode = pkg?.let { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode.toInt() else @Suppress("DEPRECATION") it.versionCode } ?: 0,
            packageName = context.packageName,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            device = Build.DEVICE,
            product = Build.PRODUCT,
            board = Build.BOARD,
            hardware = Build.HARDWARE,
            androidRelease = Build.VERSION.RELEASE,
            sdk = Build.VERSION.SDK_INT,
            securityPatch = Build.VERSION.SECURITY_PATCH,
            buildId = Build.ID,
            display = Build.DISPLAY,
            fingerprint = Build.FINGERPRINT,
            tags = Build.TAGS,
            buildType = Build.TYPE,
            abis = Build.SUPPORTED_ABIS.joinToString(),
            primaryAbi = Build.SUPPORTED_ABIS.firstOrNull().orEmpty(),
            screen = "${metrics.widthPixels}x${metrics.heightPixels}",
            density = "${metrics.densityDpi}dpi",
            locale = Locale.getDefault().toLanguageTag(),
            isTelevision = leanback || uiModeTv,
            leanback = leanback,
            touchscreen = touchscreen,
            installer = installer(pm).orEmpty(),
            apkPath = apk.path,
            apkSize = apk.length(),
            apkSha256 = installedApkSha256().orEmpty(),
            signatureSha256 = pkg?.let(::signatureSha256).orEmpty(),
            freeBytes = stat.availableBytes,
            totalBytes = stat.totalBytes,
            canRequestPackageInstalls = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pm.canRequestPackageInstalls(),
            installerActivity = installIntent.resolveActivity(pm)?.flattenToShortString().orEmpty(),
        )
    }

    /**
     * One line under the "Device" tag carries the whole summary text.
     */
    fun log(appLog: AppLog, info: DeviceInfo) {
        appLog.i("Device", info.summary())
    }

    /** SHA-256 of the installed APK as lowercase hex, or null when it cannot be read. */
    suspend fun installedApkSha256(): String? = withContext(Dispatchers.IO) {
        // The entire APK is read into memory before hashing, and any read error yields null.
        runCatching { sha256(File(context.applicationInfo.sourceDir).readBytes()) }.getOrNull()
    }

    /**
     * P and later ask for signing certificates, older releases for signatures; a lookup failure
     * gives null, and the version and signature fields then fall back.
     */
    private fun packageInfo(pm: PackageManager): PackageInfo? = runCatching {
        @Suppress("DEPRECATION")
        pm.getPackageInfo(
            context.packageName,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES,
        )
    }.getOrNull()

    @Suppress("DEPRECATION")
    private fun signatureSha256(info: PackageInfo): String? {
        // Only the first signer is hashed; an absent signing list gives null.
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.signingInfo?.apkContentsSigners else info.signatures
        return signatures?.firstOrNull()?.let { sha256(it.toByteArray()) }
    }

    @Suppress("DEPRECATION")
    private fun installer(pm: PackageManager): String? = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            pm.getInstallerPackageName(context.packageName)
        }
    }.getOrNull()

    /**
     * Each byte is written as two lowercase hex digits, with a negative byte formatted unsigned
     * (-1 gives "ff"), so a SHA-256 digest always yields 64 characters.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
