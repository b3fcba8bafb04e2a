@file:JvmName("TextFormatKt")

package by.dramebex.ui

/**
 * Config texts carry a literal backslash-n; it becomes a real line break.
 */
fun String.formatMultiline(): String = replace("\\n", "\n")

/**
 * Values below 10 get one leading zero: 7 gives "07", 12 gives "12".
 */
fun Int.twoDigits(): String = if (this < 10) "0$this" else toString()
