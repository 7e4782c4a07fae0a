/*
 * Swaps the _180.jpg suffix for _original.jpg and that image host's https for http.
 */
package ru.zendanor.next.core.network

fun upgradeImageUrl(url: String): String = url.replace("_180.jpg", "_original.jpg")
    .replace("https://image.media.example/", "http://image.media.example/")
