/*
 * One downloadable APK of an update: its address, SHA-256 and size in bytes, and the signing
 * certificate's SHA-256 when the manifest names one.
 */
package ru.zendanor.next.core.update

data class UpdateApk(val url: String, val sha256: String, val size: Long, val signatureSha256: String?)
