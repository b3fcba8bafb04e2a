package by.dramebex.karma

/** Countdown parts: 5 gives "05". */
object TimeFormatter {
    fun twoDigits(value: Long): String = value.toString().padStart(2, '0')
}
