/*
 * Subtitle charsets; AUTO has a null value, the others carry an encoding name.
 */
package ru.zendanor.next.core.settings

enum class SubtitleEncoding(val label: String, val value: String?) {
    AUTO("Авто", null),
    UTF8("UTF-8", "UTF-8"),
    CP1251("Windows-1251", "CP1251"),
    ISO88591("ISO-8859-1", "ISO-8859-1");
}
