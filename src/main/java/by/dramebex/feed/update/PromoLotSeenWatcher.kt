/*
 * Reports a promo lot as seen once its item view lies fully inside the parent, checking every 500
 * ms while the view is attached and the lot is a promo not yet reported. Attach and detach events
 * start and cancel the polling, and setLot restarts it when the bound lot changes. Seen ids are
 * kept in a companion set shared by every watcher, so each promo id is reported once per process.
 */
package by.dramebex.feed.update

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import by.dramebex.models.Lot
import by.dramebex.realtime.TrackingEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PromoLotSeenWatcher(
        private val itemView: View,
        private val parent: ViewGroup,
        private val coroutineScope: CoroutineScope
) {
    private val location = IntArray(2)
    private val parentRect = Rect()
    private val viewRect = Rect()
    private var lot: Lot? = null
    private var promoJob: Job? = null

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewDetachedFromWindow(v: View) {
                promoJob?.cancel()
            }

            override fun onViewAttachedToWindow(v: View) {
                launchPromoCheck()
            }
        })
    }

    fun setLot(lot: Lot?) {
        // An equal lot leaves the running poll untouched.
        if (lot != this.lot) {
            this.lot = lot
            launchPromoCheck()
        }
    }

    private fun launchPromoCheck() {
        promoJob?.cancel()
        lot?.let { lot ->
            if (!lot.isPromo || seenPromoIds.contains(lot.id)) return
            promoJob = coroutineScope.launch {
                while (isActive) {
                    delay(500)
                    checkVisibility()
                }
            }
        }
    }

    // Промо-лот считается просмотренным, когда элемент целиком виден в пределах родителя.
    private fun checkVisibility() {
        // Rechecked on each tick because another watcher may have reported this id in the
        // meantime.
        val lot = lot?.takeIf { it.isPromo && !seenPromoIds.contains(it.id) }
        if (lot == null) {
            promoJob?.cancel()
            return
        }
        viewRect.set(0, 0, itemView.width, itemView.height)
        itemView.getLocationOnScreen(location)
        viewRect.offsetTo(location[0], location[1])
        parentRect.set(0, 0, parent.width, parent.height)
        parent.getLocationOnScreen(location)
        // The parent rect keeps the parent's top on screen but starts at x 0. With the parent at y
        // 200 and 1000 px tall, an item at y 1150 that is 100 px tall ends at 1250, so it does not
        // count as seen.
        parentRect.offsetTo(0, location[1])
        if (parentRect.contains(viewRect)) {
            promoJob?.cancel()
            TrackingEvents.seen(lot.id)
            seenPromoIds += lot.id
        }
    }

    companion object {
        private val seenPromoIds = hashSetOf<Long>()
    }
}
