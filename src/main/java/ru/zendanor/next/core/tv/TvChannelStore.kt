/*
 * Keeps the last channel passed to set, shared as a singleton within its injection scope.
 */
package ru.zendanor.next.core.tv

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TvChannelStore @Inject constructor() {
    /**
     * Stays null until set is first called.
     */
    var channel: TvChannel? = null
        private set

    fun set(value: TvChannel) {
        channel = value
    }
}
