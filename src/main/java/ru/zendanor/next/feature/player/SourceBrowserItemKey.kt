/*
 * Maps a list index to the key computed from that item.
 */
package ru.zendanor.next.feature.player

private class SourceBrowserItemKey(private val items: List<Any?>, private val key: (Any?) -> Any) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
