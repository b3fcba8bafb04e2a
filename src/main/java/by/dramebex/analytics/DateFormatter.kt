package by.dramebex.analytics

import android.text.format.DateUtils
import by.dramebex.app.R
import by.dramebex.network.ServerTimeInterceptor
import bz.cyleria.libs.getString2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Dates and times of messages, notifications, reviews and last visits. */
object DateFormatter {

    val instance: DateFormatter get() = this

    /** Hours and minutes, e.g. "14:05". */
    @JvmField
    val formatter: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    private val dayFormat = SimpleDateFormat("d MMMM", Locale.getDefault())
    private val yearDayFormat = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())

    /** "Today", "Yesterday", or the day with its year when it is not this year's. */
    fun formatDate(millis: Long): String {
        val now = Calendar.getInstance()
        val day = Calendar.getInstance().apply { timeInMillis = millis }
        val sameYear = now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
        val days = now.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR)
        return when {
            sameYear && days == 0 -> getString2(R.string.today)
            sameYear && days == 1 -> getString2(R.string.yesterday)
            sameYear -> dayFormat.format(millis)
            else -> yearDayFormat.format(millis)
        }
    }

    fun format(millis: Long): String = formatDate(millis)

    /** The time for a moment of today, else its day. */
    fun formatMillis(millis: Long): String =
        if (DateUtils.isToday(millis)) formatter.format(millis) else formatDate(millis)

    fun formatTimestamp(seconds: Int): String = formatMillis(seconds * 1000L)

    /** "online" within five minutes of the last visit, else how long ago it was. */
    fun formatLastVisit(seconds: Int): String {
        val now = ServerTimeInterceptor.getServerDateMillis()
        val millis = seconds * 1000L
        if (now - millis < 5 * DateUtils.MINUTE_IN_MILLIS) return getString2(R.string.online)
        val ago = DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS)
        return getString2(R.string.last_visit_format).format(ago)
    }
}
