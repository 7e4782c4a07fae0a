/*
 * Declares an empty internal class with no members or behavior.
 */
package ru.zendanor.next.feature.home

internal class ExternalSyntheticBackport0
