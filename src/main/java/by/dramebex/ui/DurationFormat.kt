@file:JvmName("DurationFormatKt")

package by.dramebex.ui

import by.dramebex.app.R
import bz.cyleria.libs.AppAccessor

// Duration unit labels come from the application's resources, so they follow the current locale's
// plural rules. The count is passed twice: once to pick the plural form, once to fill it in.

/**
 * Pads with one zero below 10: 5 gives "05". Negative input also gets the zero, so -5 gives "0-5".
 */
fun Int.formatTwoDigits(): String = if (this < 10) "0$this" else toString()

fun Int.formatDays(): String = AppAccessor.getApplication().resources.getQuantityString(R.plurals.duration_days, this, this)

fun Int.formatHours(): String = AppAccessor.getApplication().resources.getQuantityString(R.plurals.duration_hours, this, this)

fun Int.formatMinutes(): String = AppAccessor.getApplication().resources.getQuantityString(R.plurals.duration_minutes, this, this)

fun Int.formatSeconds(): String = AppAccessor.getApplication().resources.getQuantityString(R.plurals.duration_seconds, this, this)
