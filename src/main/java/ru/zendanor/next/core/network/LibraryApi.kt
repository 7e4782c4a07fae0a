/*
 * Declares raw-text fetches of favorites and user shows for a given Section and hash.
 */
package ru.zendanor.next.core.network

import ru.zendanor.next.core.model.Section

/** Raw library endpoints. */
interface LibraryApi {
    suspend fun rawFavorites(section: Section, hash: String): Result<String>
    suspend fun rawUserShows(section: Section, hash: String): Result<String>
}
