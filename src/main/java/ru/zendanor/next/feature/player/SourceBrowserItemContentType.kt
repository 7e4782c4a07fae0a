/*
 * Maps a list index to the content type computed from that item.
 */
package ru.zendanor.next.feature.player

private class SourceBrowserItemContentType(private val items: List<Any?>, private val contentType: (Any?) -> Any?) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
