/*
 * Keeps a feed screen's subtitle and category list as LiveData. The subtitle is rebuilt each time
 * the settings' user-profile LiveData emits a non-null profile. Categories load once at start and
 * reload on every feed-change signal, and each new load cancels the one still running.
 */
package by.dramebex.feed

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInViewModel
import by.dramebex.Repository
import by.dramebex.app.R
import by.dramebex.getSettings
import by.dramebex.location.getCity
import by.dramebex.models.FeedCategory
import by.dramebex.models.UserProfile
import by.dramebex.network.exceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class FeedMainViewModel : ViewModel() {
    /**
     * A MediatorLiveData so it can follow the profile source added in init.
     */
    val subtitle = MediatorLiveData<String>()
    val categories = MutableLiveData<List<FeedCategory>>()

    init {
        subtitle.addSource(getSettings().userProfileLiveData) { s ->
            s?.let { updateSubtitle(it) }
        }
        launchInViewModel(exceptionHandler){
            categories.value = Repository.getFilteredCategories()
        }

        // Reload the categories every time the feed reports a change
        launchInViewModel {
            var loadJob: Job? = null
            Repository.getFeedChangeChannel2().consumeEach {
                // Each change cancels the previous load, so only the latest result is shown.
                loadJob?.cancel()
                loadJob = launch(exceptionHandler) {
                    categories.value = Repository.getFilteredCategories()
                }
            }
        }
    }

    private fun updateSubtitle(s: UserProfile) {
        launchInViewModel {
            // Geo is kept unless both lat and lon are exactly 0.0, so lat 0.0 with lon 27.5 still
            // counts; a null geo stays null.
            val geo = s.geo.takeIf { it?.lat != 0.0 || it?.lon != 0.0 }
            // A null city is dropped, leaving only the distance text with no separator.
            subtitle.value = listOf(
                geo?.getCity(),
                "${s.distance} ${getString2(R.string.measure_km)}"
            ).filterNotNull().joinToString(" — ")
        }
    }
}
