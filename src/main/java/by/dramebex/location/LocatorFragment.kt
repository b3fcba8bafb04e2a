package by.dramebex.location

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import by.dramebex.models.Location

/**
 * A screen that follows the Locator while its view exists. A one-shot request asks for the
 * location permission and for the location settings when needed, and answers with the first fix.
 */
abstract class LocatorFragment(layoutId: Int) : Fragment(layoutId) {

    /** The latest Locator result, null until the first one arrives. */
    var locatorResult: Locator.LocatorResult? = null
        private set

    /** The latest result that carried a location. */
    var oldLocatorResult: Locator.LocatorResult? = null
        private set

    private var pendingCallback: ((Location) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Locator.instance.result.observe(viewLifecycleOwner) { onLocationResult(it) }
    }

    open fun onLocationResult(locatorResult: Locator.LocatorResult) {
        this.locatorResult = locatorResult
        if (locatorResult.location != null) {
            oldLocatorResult = locatorResult
        }
        pendingCallback?.let { callback ->
            val location = locatorResult.location
            if (location != null) {
                pendingCallback = null
                callback(location)
            } else if (locatorResult.hasPermissions && !locatorResult.locationEnabled) {
                resolveSettings(locatorResult)
            }
        }
        onLocatorResult(locatorResult)
    }

    open fun onLocatorResult(locatorResult: Locator.LocatorResult) {}

    /**
     * Calls back once with the current fix, or with the first one to come.
     */
    fun onLocationResult(callback: (Location) -> Unit) {
        locatorResult?.location?.let {
            callback(it)
            return
        }
        pendingCallback = callback
        val result = locatorResult
        if (!Locator.instance.hasLocationPermission()) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST)
        } else if (result != null && !result.locationEnabled) {
            resolveSettings(result)
        }
    }

    private fun resolveSettings(result: Locator.LocatorResult) {
        val exception = result.resolvableException ?: return
        startIntentSenderForResult(exception.resolution.intentSender, SETTINGS_REQUEST, null, 0, 0, 0, null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            Locator.instance.publishResult()
        } else {
            pendingCallback = null
        }
    }

    private companion object {
        const val PERMISSION_REQUEST = 71
        const val SETTINGS_REQUEST = 72
    }
}
