/*
 * Hosts a Google map in a child SupportMapFragment placed in a container chosen by the subclass,
 * and keeps that container invisible until the camera is first positioned. onViewCreated adds the
 * child map fragment, or finds it again by tag after a restore, then asks for the map. onMapReady
 * stores the map, sets up its UI and completes mapReady, which moveCameraToLocation awaits so that
 * camera requests made earlier still run. When searchModel is non-null, a search view in the
 * options menu moves the camera to its results. Location updates from the parent class turn on the
 * my-location layer and, while followLocation is set, recenter the camera.
 */
package by.dramebex.location

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.SearchView
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.showToastRes
import by.dramebex.app.R
import by.dramebex.models.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

abstract class BaseMapFragment @JvmOverloads constructor(layoutId: Int = 0) :
        LocatorFragment(layoutId), OnMapReadyCallback {
    /**
     * Alpha 0 here means the camera has not been positioned yet; moveCameraToLocation checks it to
     * decide whether to fade the container in.
     */
    protected lateinit var mapFragmentContainer: View
    /**
     * Stays null until onMapReady, so cameraLocation and onLocationResult read it null-safely.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment

    /**
     * A subclass enables the search menu by overriding this with a non-null value; setupSearchView
     * relies on that with !!.
     */
    open val searchModel: SearchHandler.SearchType? = null

    private var searchView: SearchView? = null

    /**
     * Set when an animated move finds no position at all, so that the next location result
     * recenters the camera.
     */
    private var followLocation: Boolean = false
    /**
     * Each new request cancels the previous one, so only the latest camera move runs.
     */
    private var cameraJob: Job? = null

    /**
     * Completed once in onMapReady; awaiting it suspends until the map exists.
     */
    val mapReady = CompletableDeferred<GoogleMap>()

    abstract val mapContainerId: Int

    open val zoom: Float = 8f

    val cameraLocation: Location?
        get() = googleMap?.cameraPosition?.target?.toLocation()

    private fun setupSearchView() {
        val sView = searchView ?: return
        // Only reached from onCreateOptionsMenu after searchModel was checked for null.
        SearchHandler(searchModel!!, sView) { moveCameraToLocation(true, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (searchModel != null) {
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (searchModel != null) {
            inflater.inflate(R.menu.search_view, menu)

            val item = menu.findItem(R.id.menu_search_view)
            searchView = item?.actionView as? SearchView

            setupSearchView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapFragmentContainer = view.findViewById(mapContainerId)
        mapFragmentContainer.alpha = 0f
        // After a restore the fragment manager has already recreated the child map fragment, so it
        // is looked up by tag; adding a new one would create a duplicate.
        if (savedInstanceState == null) {
            mapFragment = SupportMapFragment()
            childFragmentManager.beginTransaction()
                    .replace(mapContainerId, mapFragment, "mapFragment")
                    .commit()
        } else {
            mapFragment = childFragmentManager.findFragmentByTag("mapFragment") as SupportMapFragment
        }

        mapFragment.getMapAsync(this)
    }


    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.setOnMapClickListener { moveCameraToLocation(true, it) }
        // Enabled only when permission is held; onLocationResult turns it on later if permission
        // arrives afterwards.
        googleMap.isMyLocationEnabled = Locator.instance.hasLocationPermission()
        googleMap.uiSettings.apply {
            isCompassEnabled = false
            isMapToolbarEnabled = false
            isMyLocationButtonEnabled = false
            isZoomControlsEnabled = false
        }

        mapReady.complete(googleMap)
    }

    fun moveCameraToLocation(animate: Boolean, target: LatLng?) {
        cameraJob?.cancel()
        cameraJob = launchInFragment {
            val googleMap = mapReady.await()
            // Falls back from the explicit target, to the map's own location, to the last locator
            // result.
            var latLng = target ?: googleMap.myLatLng
            if (latLng == null) {
                latLng = oldLocatorResult?.location?.toLatLng()
            }

            // A non-animated call with no position still continues, so the container is revealed
            // without moving the camera.
            if (latLng == null && animate) {
                // No position known yet: follow the next location update instead
                followLocation = true
                showToastRes(R.string.waiting_location)
                return@launchInFragment
            } else {
                followLocation = false
            }

            // On the first move, the zoom is set before the fade-in and the target. Later moves
            // keep whatever zoom the user chose.
            if (mapFragmentContainer.alpha == 0f) {
                if (latLng != null) {
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom))
                }
                mapFragmentContainer.animate().alpha(1f).start()
                if (latLng != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                }
            } else if (latLng != null) {
                val camUpdate = CameraUpdateFactory.newLatLng(latLng)
                if (animate) {
                    googleMap.animateCamera(camUpdate)
                } else {
                    googleMap.moveCamera(camUpdate)
                }
            }
        }
    }


    override fun onLocationResult(locatorResult: Locator.LocatorResult) {
        super.onLocationResult(locatorResult)
        // Covers permission that was granted after the map became ready.
        if (locatorResult.hasPermissions) {
            googleMap?.let {
                if (!it.isMyLocationEnabled) googleMap?.isMyLocationEnabled = Locator.instance.hasLocationPermission()
            }
        }

        if (locatorResult.location != null && followLocation) {
            moveCameraToLocation(true, locatorResult.location?.toLatLng())
        }
    }
}
