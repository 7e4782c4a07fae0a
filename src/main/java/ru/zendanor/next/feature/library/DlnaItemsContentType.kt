/*
 * Returns null for any item, so all items share one content type.
 */
package ru.zendanor.next.feature.library

object DlnaItemsContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
