/*
 * Chroma choices; AUTO has a null value, and the others have a subsampling string.
 */
package ru.zendanor.next.core.settings

enum class Chroma(val label: String, val value: String?) {
    AUTO("Авто", null),
    YUV420("420", "420"),
    YUV422("422", "422"),
    YUV444("444", "444"),
}
