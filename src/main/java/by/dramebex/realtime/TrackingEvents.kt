package by.dramebex.realtime

import by.dramebex.database.entity.SetObjects
import by.dramebex.database.withAppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Object containing promo view analytic events.
 */
object TrackingEvents {

	private enum class TrackingAction {
		CLICK, SEEN
	}

	private val clickedLots = HashSet<Long>()
	private val seenLots = HashSet<Long>()
	private val launchMutex = Mutex()

	/**
	 * track user click on lot
	 * @param lotId id of lot from promo
	 */
	fun click(lotId: Long) =
		handleEvent(lotId, TrackingAction.CLICK)

	/**
	 * track user view of lot
	 * @param lotId id of lot from promo
	 */
	fun seen(lotId: Long) =
		handleEvent(lotId, TrackingAction.SEEN)

	private fun handleEvent(lotId: Long, action: TrackingAction) =
		async {
			val eventNameSet = when (action) {
				TrackingAction.CLICK -> clickedLots
				TrackingAction.SEEN -> seenLots
			}
			val name = when (action) {
				TrackingAction.CLICK -> "PROMO_LOT_CLICK"
				TrackingAction.SEEN -> "PROMO_LOT_SEEN"
			}
			val field = when (action) {
				TrackingAction.CLICK -> "link_clicks"
				TrackingAction.SEEN -> "views"
			}

			if (eventNameSet.isEmpty()) {
				eventNameSet.addAll(
					withAppDatabase { getObjectIds(name) }
				)
				// Marker so the set is never empty after the first load, even when the database
				// has no ids; without it every event would query again. Lot id 0 is therefore
				// never recorded.
				eventNameSet.add(0) // Add fictive Id
			}
			if (eventNameSet.contains(lotId)) return@async
			eventNameSet.add(lotId)
			withAppDatabase {
				insertSetObjects(
					SetObjects.create(name, lotId)
				)
			}
			Realtime.incrementPromoLotField(field, lotId)
		}

	// events are handled one after another
	private fun async(block: suspend CoroutineScope.() -> Unit) {
		GlobalScope.launch {
			// The sets are plain HashSets; the mutex runs one block at a time, so one event's
			// check and add never interleave with another's.
			launchMutex.withLock {
				block()
			}
		}
	}
}
