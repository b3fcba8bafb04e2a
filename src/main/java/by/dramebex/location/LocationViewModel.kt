/*
 * Debounced lookups of the lot count and address text for a map point. Each call clears a shown
 * value, cancels the pending job, waits, then publishes the result, so rapid calls only complete
 * the latest one.
 */
package by.dramebex.location

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bz.cyleria.libs.launchInViewModel
import by.dramebex.Repository
import com.google.android.gms.maps.model.LatLng
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class LocationViewModel : ViewModel() {

    private var countJob: Job? = null
    val countLiveData = MutableLiveData<Int?>()

    fun updateCount(latLon: LatLng, radius: Int) {
        if (countLiveData.value != null) {
            countLiveData.postValue(null)
        }
        // Cancelling stops an older request from overwriting the newer one's result.
        countJob?.cancel()
        countJob = launchInViewModel {
            delay(500)
            try {
                val count = Repository.getLotCount(latLon.latitude, latLon.longitude, radius)
                countLiveData.value = count
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var infoJob: Job? = null
    val infoLiveData = MutableLiveData<String?>()

    fun updateInfo(latLon: LatLng) {
        if (infoLiveData.value != null) {
            infoLiveData.postValue(null)
        }
        infoJob?.cancel()
        infoJob = launchInViewModel {
            delay(300)
            // getAddressInfo already maps geocoder errors to null, so no catch is needed here.
            latLon.getAddressInfo().also(infoLiveData::setValue)
        }
    }
}
