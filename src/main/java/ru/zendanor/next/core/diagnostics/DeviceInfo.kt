/*
 * Holds a snapshot of app, build, hardware, screen, storage and install details as plain values,
 * and turns it into a multi-line, human-readable report. The class only formats: every field is
 * set by whoever builds it, and summary reads the fields without checks or conversion.
 */
package ru.zendanor.next.core.diagnostics

/**
 * Because this is a data class, equality, hashCode, copy and toString cover all the fields, so two
 * snapshots are equal only when every value matches.
 */
data class DeviceInfo(
    val appVersion: String,
    val appVersionCode: Int,
    val packageName: String,
    val manufacturer: String,
    val model: String,
    val device: String,
    val product: String,
    val board: String,
    val hardware: String,
    val androidRelease: String,
    val sdk: Int,
    val securityPatch: String,
    val buildId: String,
    val display: String,
    val fingerprint: String,
    val tags: String,
    val buildType: String,
    val abis: String,
    val primaryAbi: String,
    val screen: String,
    val density: String,
    val locale: String,
    val isTelevision: Boolean,
    val leanback: Boolean,
    val touchscreen: Boolean,
    val installer: String,
    val apkPath: String,
    val apkSize: Long,
    val apkSha256: String,
    val signatureSha256: String,
    val freeBytes: Long,
    val totalBytes: Long,
    val canRequestPackageInstalls: Boolean,
    val installerActivity: String,
) {
    /**
     * Each appendLine adds a newline, so the result also ends with one. Lines follow their own
     * grouping rather than the field order, with display placed last.
     */
    fun summary(): String = buildString {
        appendLine("Zendanor Next $appVersion ($appVersionCode)")
        appendLine("Package: $packageName")
        appendLine("Device: $manufacturer $model ($device / $product)")
        appendLine("Board/Hardware: $board / $hardware")
        appendLine("Android: $androidRelease (SDK $sdk), security patch $securityPatch")
        appendLine("Build: $buildId, $buildType, tags=$tags")
        appendLine("Fingerprint: $fingerprint")
        appendLine("ABI: $abis, primary=$primaryAbi")
        appendLine("Screen: $screen, density $density, locale $locale")
        appendLine("TV: $isTelevision, leanback=$leanback, touchscreen=$touchscreen")
        appendLine("Installer: $installer")
        appendLine("APK: $apkPath, size=$apkSize, sha256=$apkSha256")
        appendLine("Signature SHA256: $signatureSha256")
        // Byte counts print as raw numbers with no units, for example free=1048576.
        appendLine("Storage: free=$freeBytes, total=$totalBytes")
        appendLine("canRequestPackageInstalls: $canRequestPackageInstalls")
        appendLine("Installer activity: $installerActivity")
        appendLine("Display: $display")
    }
}
