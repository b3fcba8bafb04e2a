/*
 * Wraps the fused location provider as an app-wide singleton that publishes permission, settings
 * state, last fix and any resolvable settings error as one LiveData value. While started, a
 * coroutine re-checks the location settings every updateInterval ms. A passing check starts
 * location updates and a resolvable failure stops them. Start and stop follow a lifecycle owner
 * when one is given, otherwise the LiveData gaining and losing observers. publishResult builds the
 * value from the shared fields and emits only when it differs under LocatorResult's equality.
 */
package by.dramebex.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import bz.cyleria.libs.AppAccessor
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Locator private constructor(private val context: Context, lifecycleOwner: LifecycleOwner? = null) :
    LifecycleObserver {

    companion object {
        /**
         * Built from the application context with no lifecycle owner, so the shared instance polls
         * only while result has active observers.
         */
        private val instanceHolder = lazy {
            Locator(AppAccessor.getApplication())
        }
        val instance: Locator by instanceHolder
    }

    private val fusedClient = LocationServices.getFusedLocationProviderClient(context)
    private var locationJob: Job? = null

    /**
     * Also used for the settings check, so the check asks for exactly what these updates need.
     */
    private val locationRequest = LocationRequest().apply {
        interval = 10000
        fastestInterval = 2000
        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    }
    /**
     * Guards against registering the callback twice or removing it when it isn't registered.
     */
    private var requesting = false
    private var locationEnabled = false
    private var resolvableException: ResolvableApiException? = null
    private var lastLocation: Location? = null

    private val resultLiveData = object : MutableLiveData<LocatorResult>() {
        override fun onActive() {
            if (lifecycleOwner == null) {
                start()
            }
        }

        override fun onInactive() {
            if (lifecycleOwner == null) {
                stop()
            }
        }
    }
    val result: LiveData<LocatorResult> get() = resultLiveData

    private val locationCallback = object : LocationCallback() {

        // When polling has already stopped, updates are removed after this fix so they don't keep
        // running without a job.
        override fun onLocationResult(locationResult: LocationResult) {
            lastLocation = locationResult.lastLocation
            publishResult()
            if (locationJob == null) {
                stopLocationUpdates()
            }
        }

        override fun onLocationAvailability(availability: LocationAvailability?) {}
    }

    /**
     * Atomic because the polling loop reads it on a GlobalScope worker thread. A new value takes
     * effect once the current delay ends.
     */
    private val updateInterval = AtomicLong(5000L)

    init {
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun start() {
        if (locationJob != null) {
            return
        }
        // The first check runs at once, and the loop ends only through cancel in stop.
        locationJob = GlobalScope.launch {
            while (true) {
                checkLocationSettings()
                delay(updateInterval.get())
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stop() {
        locationJob?.also {
            it.cancel()
            locationJob = null
            stopLocationUpdates()
        }
    }

    private fun stopLocationUpdates() {
        if (!requesting) {
            return
        }
        requesting = false
        fusedClient.removeLocationUpdates(locationCallback)
    }

    private fun startLocationUpdates() {
        val hasLocationPermission = hasLocationPermission()

        // Requires fine location permission. The main looper delivers fixes on the main thread,
        // where publishResult may set the LiveData value.
        if (hasLocationPermission && !requesting) {
            requesting = true
            fusedClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }

    private fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(context)
        val task = client.checkLocationSettings(builder.build())

        // Task listeners without an executor run on the main thread, even though this method is
        // called from the polling coroutine.
        task.addOnSuccessListener {
            locationEnabled = true
            resolvableException = null
            startLocationUpdates()
            publishResult()
        }

        // Non-resolvable failures change no state. The complete listener still republishes, and
        // the equality check in publishResult drops the repeat.
        task.addOnFailureListener {
            if (it is ResolvableApiException) {
                locationEnabled = false
                resolvableException = it
                stopLocationUpdates()
                publishResult()
            }
        }

        task.addOnCanceledListener {
            publishResult()
        }

        task.addOnCompleteListener {
            publishResult()
        }
    }

    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun setUpdateInterval(intervalMs: Long) {
        updateInterval.set(intervalMs)
    }

    /**
     * A non-null isEnabled overrides the settings state and keeps it until the next check. For
     * example, publishResult(false) reports disabled even if the last check passed.
     */
    fun publishResult(isEnabled: Boolean? = null) {
        isEnabled?.also {
            locationEnabled = it
        }

        val newValue = LocatorResult(
            hasLocationPermission(),
            isEnabled ?: locationEnabled,
            lastLocation?.let { loc -> by.dramebex.models.Location(loc.latitude, loc.longitude) },
            resolvableException
        )
        if (resultLiveData.value != newValue) {
            resultLiveData.value = newValue
        }
    }

    class LocatorResult(
        val hasPermissions: Boolean,
        val locationEnabled: Boolean,
        val location: by.dramebex.models.Location?,
        val resolvableException: ResolvableApiException?
    ) {
        /**
         * The exception is compared only by status code, so a new exception with the same code
         * counts as no change and isn't re-emitted. hashCode mirrors this.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LocatorResult) return false

            if (hasPermissions != other.hasPermissions) return false
            if (locationEnabled != other.locationEnabled) return false
            if (location != other.location) return false
            if (resolvableException?.statusCode != other.resolvableException?.statusCode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (hasPermissions) 1 else 0
            result = 31 * result + if (locationEnabled) 1 else 0
            result = 31 * result + (location?.hashCode() ?: 0)
            result = 31 * result + (resolvableException?.statusCode?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Result(hasPermissions=$hasPermissions, isLocationEnabled=$locationEnabled, location=$location, resolvableGpsSettings=$resolvableException)"
        }
    }
}
