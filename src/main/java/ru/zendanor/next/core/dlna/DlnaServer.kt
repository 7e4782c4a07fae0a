package ru.zendanor.next.core.dlna

/** Обнаруженный UPnP MediaServer. */
data class DlnaServer(
    val udn: String,
    val name: String,
    val location: String,     // URL device description XML
    val controlUrl: String,   // URL ContentDirectory control
)
