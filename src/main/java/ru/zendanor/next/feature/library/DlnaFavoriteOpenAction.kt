/*
 * Binds a favorite to its callback as a plain () -> Unit, usable directly as a click handler.
 */
package ru.zendanor.next.feature.library

import ru.zendanor.next.core.dlna.DlnaFavorite

/** Opens the given DLNA favorite through the supplied callback. */
internal class DlnaFavoriteOpenAction(
    private val onOpenDlnaFavorite: (DlnaFavorite) -> Unit,
    private val favorite: DlnaFavorite,
) : () -> Unit {
    override fun invoke() = onOpenDlnaFavorite(favorite)
}
