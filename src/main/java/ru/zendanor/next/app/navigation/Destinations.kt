/*
 * Holds the navigation route patterns with their {placeholder} arguments, plus builders that fill
 * those placeholders into concrete routes. Free-text parts such as titles and letters pass through
 * Uri.encode.
 */
package ru.zendanor.next.app.navigation

import android.net.Uri

object Destinations {
    const val HOME = "home"
    const val TV = "tv"
    const val LIBRARY = "library"
    const val SEARCH = "search"
    const val SETTINGS = "settings"

    const val AUTH = "auth"
    const val CATALOG = "catalog/{section}"
    /**
     * title is a query argument rather than a path segment, so it may be missing, and DetailRoute
     * then falls back to an empty string.
     */
    const val DETAIL = "detail/{section}/{id}?title={title}"
    const val ALPHABET = "alphabet/{section}/{letter}" // буквенный указатель
    const val SOON = "soon/{title}"

    const val TV_CHANNEL = "tv/channel"

    const val VIDEO_SERVERS = "video-servers"
    const val MESSAGES = "messages"
    const val ABOUT = "about"

    fun catalog(section: String) = "catalog/$section"
    /**
     * Only the title is encoded; for example "A B" becomes A%20B. Section and id go in as they
     * are, so they must not contain / or ?.
     */
    fun detail(section: String, id: String, title: String) =
        "detail/$section/$id?title=${Uri.encode(title)}"
    fun soon(title: String) = "soon/${Uri.encode(title)}"
    fun alphabet(section: String, letter: String) =
        "alphabet/$section/${Uri.encode(letter)}"
}
