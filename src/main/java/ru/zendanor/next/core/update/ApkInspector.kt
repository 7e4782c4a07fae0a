/*
 * Reads what an install needs to check from a downloaded APK: its package name and version code
 * (PackageManager.getPackageArchiveInfo with no flags), its signing certificate's SHA-256 as hex (a
 * second read with the signing flag; null when that read fails, as for an unsigned APK), and the ABIs
 * it carries native code for (its lib/<abi>/ entries). Null when the file is not a readable APK.
 */
package ru.zendanor.next.core.update

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipFile

object ApkInspector {
    data class ApkInfo(
        val packageName: String,
        val versionCode: Long,
        val signatureSha256: String?,
        val abis: Set<String>,
    )

    fun inspect(context: Context, file: File): ApkInfo? = runCatching {
        val info = context.packageManager.getPackageArchiveInfo(file.path, 0) ?: return null
        @Suppress("DEPRECATION")
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val signed = context.packageManager.getPackageArchiveInfo(file.path, flags)
        @Suppress("DEPRECATION")
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) signed?.signingInfo?.apkContentsSigners else signed?.signatures
        val abis = ZipFile(file).use { zip ->
            zip.entries().asSequence().map { it.name }
                .filter { it.startsWith("lib/") && it.count { c -> c == '/' } >= 2 }
                .map { it.split('/')[1] }
                .toSet()
        }
        ApkInfo(
            packageName = info.packageName,
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong(),
            signatureSha256 = signatures?.firstOrNull()?.let { signature ->
                MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
            },
            abis = abis,
        )
    }.getOrNull()
}
