/*
 * Holds a parsed update manifest with per-ABI APK entries. For example, abis [x86] with only
 * universal present picks universal. If nothing matches, the result is null.
 */
package ru.zendanor.next.core.update

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val pageUrl: String,
    val apks: Map<String, UpdateApk>,
    val signatureSha256: String? = null,
) {
    // First matching ABI wins; otherwise falls back to universal, then arm64-v8a.
    fun apkFor(abis: List<String>): UpdateApk? =
        abis.firstNotNullOfOrNull { abi -> apks[abi] }
            ?: apks["universal"]
            ?: apks["arm64-v8a"]
}
