package by.dramebex.analytics

import android.text.format.DateUtils
import java.text.DateFormat
import java.util.Date

/** Dates and times as lists and chats show them, in the device's locale and time zone. */
object DateFormatter {

    /** A day label: "Today", "Yesterday", else the date. */
    fun formatDate(millis: Long): String {
        val now = System.currentTimeMillis()
        return if (DateUtils.isToday(millis) || DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS))
            DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.DAY_IN_MILLIS).toString()
        else DateFormat.getDateInstance(DateFormat.LONG).format(Date(millis))
    }

    /** The clock time, e.g. "14:05". */
    fun formatTime(millis: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(millis))

    /** A unix time in seconds: the clock time when it is today, else the date. */
    fun formatTimestamp(seconds: Long): String {
        val millis = seconds * 1000L
        return if (DateUtils.isToday(millis)) formatTime(millis)
        else DateFormat.getDateInstance(DateFormat.SHORT).format(Date(millis))
    }

    /** How long ago a user was last seen (unix seconds), e.g. "5 minutes ago"; null when unknown. */
    fun formatLastVisit(seconds: Int): String? {
        if (seconds <= 0) return null
        return DateUtils.getRelativeTimeSpanString(
            seconds * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        ).toString()
    }
}
