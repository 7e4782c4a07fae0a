/*
 * Holds a single item for the whole app: select replaces the remembered item, and get returns it
 * only when the requested id matches that item.
 */
package ru.zendanor.next.core.data

import javax.inject.Inject
import javax.inject.Singleton

import ru.zendanor.next.core.model.ContentItem

/** Holds the last selected [ContentItem] so it can be looked up again by id. */
@Singleton
class ContentSelectionStore @Inject constructor() {
    private var selected: ContentItem? = null

    fun select(item: ContentItem) {
        selected = item
    }

    fun get(id: String): ContentItem? = selected?.takeIf { it.id == id }
}
