package ru.zendanor.next.core.player

fun playbackErrorCode(message: String?): String {
    val text = message.orEmpty()
    val code = Regex("""ERROR_CODE_[A-Z0-9_]+""").find(text)?.value
    if (code != null) return code
    return when {
        text.contains("VLC", ignoreCase = true) -> "VLC_ERROR"
        text.contains("Файл не найден", ignoreCase = true) -> "IO_NOT_FOUND"
        text.contains("недоступ", ignoreCase = true) -> "UNAVAILABLE"
        text.isNotBlank() -> "UNKNOWN"
        else -> "UNKNOWN"
    }
}
