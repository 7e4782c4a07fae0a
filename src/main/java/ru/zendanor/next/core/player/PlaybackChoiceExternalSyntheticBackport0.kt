/*
 * Declares an empty internal object in the player package, with no members.
 */
package ru.zendanor.next.core.player

internal object PlaybackChoiceExternalSyntheticBackport0 {
}
