/*
 * Shows a countdown for a lot and how much karma is still missing, with buttons to close, buy
 * karma or invite friends. The title is recomputed from the arguments each time the profile
 * LiveData emits. Each database emission for the lot stores it in lot, then either finishes the
 * activity when its status is not 4 or starts the timer job. So the timer never runs before lot is
 * set.
 */
package by.dramebex.karma

import android.os.Bundle
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import android.text.format.DateUtils.SECOND_IN_MILLIS
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import by.dramebex.actions.ChatMenuActions
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.inviteFriends
import by.dramebex.getSettings
import by.dramebex.karma.purchases.KarmaPurchasesFragment
import by.dramebex.models.Lot
import by.dramebex.network.ServerTimeInterceptor
import by.dramebex.realtime.Realtime
import by.dramebex.ui.lotview.LotButton
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class KarmaMineFragment : Fragment(R.layout.fragment_karma_mine) {

    /**
     * Assigned only by the lot observer; the timer reads it on every tick, so later database
     * updates change the countdown.
     */
    private lateinit var lot: Lot

    // Built on first use, once the view (and its lifecycle scope) exists.
    @Suppress("DeferredResultUnused")
    private val timerJob by lazy { viewLifecycleOwner.lifecycleScope.async(start = CoroutineStart.LAZY) {
        requireView().findViewById<LotButton>(R.id.btnNotTake).setOnClickListener {
            ChatMenuActions.markNotTaken(activity!!, viewLifecycleOwner.lifecycleScope, lot)
        }
        // Started lazily, the job waits for start(); calling start() on an already started job
        // does nothing, so repeated lot emissions never launch a second timer.
        while (isActive) {
            val expiredAt = lot.expiredAt ?: return@async
            // The deadline is expiredAt in seconds plus one hour, minus server time. For example,
            // 125000 ms left gives mins 2 and secs 5, shown as 02:05; only minutes within the
            // current hour appear.
            val expiredAtMillis = expiredAt * 1000L + HOUR_IN_MILLIS - ServerTimeInterceptor.getServerDateMillis()
            val mins = (expiredAtMillis % HOUR_IN_MILLIS) / MINUTE_IN_MILLIS
            val secs = (expiredAtMillis % MINUTE_IN_MILLIS) / SECOND_IN_MILLIS
            // Past the deadline the label is pinned to 00:00 and the coroutine ends; a null
            // expiredAt ends it without touching the label.
            if (expiredAtMillis < 0) {
                view?.findViewById<TextView>(R.id.timer)?.text = "00:00"
                return@async
            }
            val timer = TimeFormatter.twoDigits(mins) + ":" + TimeFormatter.twoDigits(secs)
            view?.findViewById<TextView>(R.id.timer)?.text = timer

            delay(1000)
        }
    } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<MaterialButton>(R.id.btnBuy).setOnClickListener {
            KarmaPurchasesFragment.start(it.context)
            activity?.finish()
        }

        requireView().findViewById<MaterialButton>(R.id.btnInvite).setOnClickListener(InviteClickListener)

        val lotId = arguments!!.getLotId()
        val karmaNeeded = arguments!!.getKarmaAmount()
        val karmaHold = arguments!!.getLotProduceCount()

        getSettings().userProfileData.observe(viewLifecycleOwner, Observer {
            // For example, karmaNeeded 50, Realtime.karma 30 and karmaHold 5 give 15.
            // Realtime.karma is read at each emission, not observed itself.
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.mine_karma_message_format, karmaNeeded - (Realtime.karma + karmaHold))
        })

        AppDatabase.getInstance().dao().observeLot(lotId).observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            lot = it
            if (it.status != 4)
                activity?.finish()
            else
                timerJob.start()
        })
    }

    private object InviteClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            inviteFriends(view.context)
        }
    }
}
