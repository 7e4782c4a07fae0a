/*
 * Names which track list a menu shows: audio or subtitles.
 */
package ru.zendanor.next.feature.player

enum class TrackMenuKind { AUDIO, SUBTITLES }
