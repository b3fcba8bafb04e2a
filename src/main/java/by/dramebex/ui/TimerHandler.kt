/*
 * Shows a lot's remaining time, or a promotion's remaining count, in a view and keeps it current
 * with a shared once-a-second ticker. Each handler, while its container is attached, runs a
 * main-thread coroutine that redraws on every tick; detaching cancels that coroutine and attaching
 * starts it again. setLot supplies the data and redraws at once. Until a lot is set, each redraw
 * hides the container. Tapping the container opens a dialog stating the remaining time.
 */
package by.dramebex.ui

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import by.dramebex.app.R
import by.dramebex.feed.update.isPromotionLot
import by.dramebex.models.Lot
import by.dramebex.network.ServerTimeInterceptor
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getStringFormatted
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.visibleBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TimerHandler(private val container: View,
                   private  val timerText: TextView,
                   private val lotImage: ImageView?) {

    private val timerIconRes =    R.drawable.timer_lot


    private var timerJob: Job? = null

    private fun showTimeInfo() {
        // expiredAt is in seconds and is scaled to milliseconds; a null value returns without
        // opening any dialog.
        val expiredAtMillis = (lot.expiredAt ?: return) * 1000L
        val timeDiff = expiredAtMillis - ServerTimeInterceptor.getServerDateMillis()
        // Whole days come from truncated hours, so 100 hours gives 4 days.
        var days = (timeDiff / 3600000L).toInt()/24
        val timerHours = (timeDiff / 3600000L).toInt()
        val timerMinutes = ((timeDiff % 3600000L) / 60000L).toInt()
        val timerSeconds = ((timeDiff % 60000L) / 1000L).toInt()
        val daysStr = days.formatDays()
        val hoursStr = timerHours.formatHours()
        val minutesStr = timerMinutes.formatMinutes()
        val secondsStr = timerSeconds.formatSeconds()
        // Below 96 hours the text shows hours and minutes, and below one hour it shows minutes and
        // seconds; from 96 hours up it shows only days.
        val time = if (timerHours < 24 * 4) {
            if (timeDiff < 3600000L) {
                minutesStr + " " + secondsStr
            } else {
                hoursStr + " " + minutesStr
            }
        } else {
            daysStr
        }

        // Lots of type "viral" use their own message format; all others share one.
        val formatterString =     when (lot.type) {
            "viral" -> getStringFormatted(R.string.timer_info_viral_format, time)
            else ->
            getStringFormatted(R.string.timer_info_format, time)

        }
        container.context.showDialog(message = formatterString,
            okCallback = {}
    )
    }


    /**
     * Runs on every tick and from setLot.
     */
    private fun updateViews() {
        if (!::lot.isInitialized) {
            container.visibleBy = false
            return
        }
        if (lot.id == 19043L && container == timerText){
            Log.i("", "updateViews lot: "+lot.id)
        }

        val expiredAt = lot.expiredAt
        val lifetimeHours = lot.lifetime

        // A null expiry becomes 0 here, but the expiredAt == null branch below is checked before
        // this difference is used.
        val timeDiff:Long = (expiredAt ?: 0) * 1000L - ServerTimeInterceptor.getServerDateMillis()

        with(lot) {
            when {
                // Promotion lots take priority over status and show remaining against total, so a
                // count of 10 with 3 purchased gives 7 of 10.
                isPromotionLot -> {
                    container.visibleBy = true
                    timerText.text = getStringFormatted(R.string.format_promotion_count, (promoParams?.count ?: 0) - (promoParams?.purchasedCount ?: 0), promoParams?.count ?: 0)
                }
                // Only status 1 shows a timer; any other status hides the container.
                status == 1 -> {
                    when {
                        expiredAt == null -> {
                            container.visibleBy = true
                            lotImage?.setImageResource(timerIconRes)
                            timerText.text = when {
                                // Lifetimes of 1 hour or less, of up to 8 hours, and of anything
                                // longer each get their own title.
                                lifetimeHours <= 1 -> {
                                    getString2(R.string.lot_lifetime1_title)
                                }
                                lifetimeHours <= 8 -> {
                                    getString2(R.string.lot_lifetime8_title)
                                }
                                else -> {
                                    getString2(R.string.lot_lifetime24_title)
                                }
                            }
                        }
                        // A negative difference means the lot has expired, and the container is
                        // hidden.
                        timeDiff >= 0 -> {
                            container.visibleBy = true
                            // For example, 3,725,000 ms splits into 1 hour, 2 minutes and 5
                            // seconds.
                            val timerHours = (timeDiff / 3600000L).toInt()
                            val timerMinutes = ((timeDiff % 3600000L) / 60000L).toInt()
                            val timerSeconds = ((timeDiff % 60000L) / 1000L).toInt()

                            timerText.text = formatDuration(timerHours, timerMinutes, timerSeconds)
                        }
                        else -> container.visibleBy = false
                    }
                }
                else -> container.visibleBy = false
            }
        }
    }

    /**
     * From 96 hours up, the output collapses to whole days, and a zero hour count drops the hours
     * segment.
     */
    private fun formatDuration(hours: Int, minutes: Int, seconds: Int): String {
        return when {
            hours >= 24 * 4 -> {
                val days = (hours / 24 )
                days.formatDays()
            }
            (hours == 0) -> "${minutes.formatTwoDigits()} : ${seconds.formatTwoDigits()}"
            else ->  "${hours.formatTwoDigits()} : ${minutes.formatTwoDigits()} : ${seconds.formatTwoDigits()}"
        }
    }
    private lateinit var lot: Lot
    private  val clickHandler : (View) -> Unit = {showTimeInfo()}
    /**
     * Detaching stops this handler's ticks, and reattaching restarts them through start.
     */
    private  val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View) {
            replaceJob(null)
        }

        override fun onViewAttachedToWindow(v: View) = start()
    }

    /**
     * The previous job is cancelled before the new one is stored, so each handler has at most one
     * running collector.
     */
    private fun replaceJob(timerJob: Job?) {
        this.timerJob?.cancel()
        this.timerJob = timerJob
    }


    /**
     * The listeners are registered on construction, so the first attach starts the timer.
     */
    init {
        container.setOnClickListener(clickHandler)
        container.addOnAttachStateChangeListener(attachListener)
    }

    companion object {
        // Shared ticker: emits an alternating value once a second to every subscribed handler
        private val tickChannel by lazy {
            // Subscribers ignore the alternating value; only the arrival of each tick matters.
            var toogle = false
            GlobalScope.broadcast {
                while (isActive) {
                    toogle = !toogle
                    trySend(toogle)
                    delay(1000L)
                }
            }
        }
    }

    /**
     * After this call the container no longer reacts to clicks or to attach and detach events.
     */
    fun release() {
        timerJob?.cancel()
        replaceJob(null)
        container.setOnClickListener(null)
        container.removeOnAttachStateChangeListener(attachListener)
    }

    fun start() {
        // An already running job makes this a no-op, so repeated attaches never add collectors.
        if (timerJob != null) return
        container.setOnClickListener(clickHandler)
        // The listener is removed before it is added, so it is never registered twice.
        container.removeOnAttachStateChangeListener(attachListener)
        container.addOnAttachStateChangeListener(attachListener)

        // Views are updated, so the Main dispatcher is used; each consumeEach opens its own
        // subscription to the shared broadcast.
        val timerJob = GlobalScope.launch(Dispatchers.Main) {
            tickChannel.consumeEach { updateViews() }
        }
        replaceJob(timerJob)
    }

    fun setLot(lot: Lot?) {
        // A null lot is ignored, and the previous lot stays displayed.
        this.lot = lot ?: return
        updateViews()
    }
}
