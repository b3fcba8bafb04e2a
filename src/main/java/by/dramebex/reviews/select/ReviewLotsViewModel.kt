/*
 * Builds two observable lists of tagged lot values for one feed, the lots taken and the lots
 * given, each fed by its own OtherLotsLoader that is created in init and bound to viewModelScope.
 * Each MediatorLiveData simply re-emits whatever its loader publishes.
 */
package by.dramebex.reviews.select

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import by.dramebex.Repository
import by.dramebex.lot.detail.OtherLotsLoader
import bz.cyleria.libs.ui.recycler.TaggedValue

class ReviewLotsViewModel(val feedId: Long) : ViewModel() {
	val tookLots = MediatorLiveData<List<TaggedValue>>()
	val givenLots = MediatorLiveData<List<TaggedValue>>()

	init {
		loadTookLots()
		loadGivenLots()
	}

	private fun loadTookLots() {
		val from = OtherLotsLoader(viewModelScope, "FEED_TOOK_FROM_$feedId", 9) {
			Repository.loadLotsByGet(feedId, it)
		}
		// MediatorLiveData observes this source only while tookLots itself has an active observer.
		tookLots.addSource(from.lots) {
			tookLots.value = it
		}
	}

	private fun loadGivenLots() {
		val from = OtherLotsLoader(viewModelScope, "FEED_GIVEN_TO_$feedId", 9, false) {
			Repository.loadLotsGiven(feedId, it)
		}
		givenLots.addSource(from.lots) {
			givenLots.value = it
		}
	}
}
