/*
 * Track menu state: its kind, option labels and the selected label's index.
 */
package ru.zendanor.next.feature.player

data class TrackMenuUi(
    val kind: TrackMenuKind,
    val labels: List<String>,
    val selectedIndex: Int,
)
