/*
 * Content-type function that ignores the item and always returns null.
 */
package ru.zendanor.next.feature.player

private object SourceBrowserNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
