/*
 * Lets the user pick a place on a map in one of three modes: a lot point, a city with a radius, or
 * a lots-filter area with a radius and a live lot count. When the map is ready, the camera moves
 * to a stored location. After that, each camera idle or slider change runs updateCircle, which
 * redraws the circle or asks the view model for info or a count. selectLocation either returns the
 * camera point in the result intent (lot mode) or saves point and distance through Repository and
 * then finishes. The mode is read from the fragment arguments that createIntent writes.
 */
package by.dramebex.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import by.dramebex.Repository
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.network.getExceptionHandler
import by.dramebex.settings
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.toDp
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import androidx.transition.TransitionManager
import kotlinx.android.synthetic.main.fragment_location.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame

class LocationFragment : BaseMapFragment(R.layout.fragment_location), OnMapReadyCallback {

    /**
     * Built on first access by LocationViewModelInitializer, with this fragment as the store
     * owner.
     */
    private val viewModel by LazyViewModel(LocationViewModelInitializer(this))
    /**
     * Read once from the arguments; both `!!` throw if the arguments or the stored mode are
     * missing.
     */
    private val mode by lazy { LocationArguments.getMode(arguments!!)!! }
    /**
     * Holds the pending next-frame retry from updateCircle; it is cancelled before each new
     * update, so at most one retry waits.
     */
    private var circleJob: Job? = null
    override val mapContainerId = R.id.mapFragmentContainer
    /**
     * Slider bounds and default, in the unit shown as km in lots-filter mode.
     */
    private val minDistance = 3
    private val defaultDistance = 20
    private val maxDistance = 200

    private fun setupDistanceSlider() {
        distance.valueTo = maxDistance.toFloat()
        distance.valueFrom = minDistance.toFloat()
        distance.addOnChangeListener { _, _, _ -> updateCircle() }
        // A saved profile distance is used only if it is within 3..200; a missing or out-of-range
        // one falls back to 20.
        distance.value = (with(settings.profile) { this?.distance?.takeIf { it in minDistance..maxDistance } }
            ?: defaultDistance).toFloat()
        distance.setLabelFormatter(DistanceLabelFormatter)
    }

    override val searchModel: SearchHandler.SearchType
        get() = if (mode == Mode.LOT) {
            SearchHandler.SearchType.STREET
        } else {
            SearchHandler.SearchType.CITY
        }

    override val zoom
        get() = if (mode == Mode.LOT) {
            13f
        } else {
            8f
        }

    /**
     * Each mode sets which cards are visible and which LiveData is observed; the shared click
     * handlers follow.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged only on first creation, not when the view is rebuilt from saved state.
        if (savedInstanceState == null) {
            Analytics.logEvent("Custom geo popup shown")
        }

        when (mode) {
            // geoInfo stays visible but starts transparent and fades in or out; null or blank info
            // only fades it out and keeps the old text.
            Mode.LOT -> {
                hint.setText(getString(R.string.select_lot_geo_hint))
                hinCard.setVisibleBy(true)
                circleView.setVisibleBy(false)
                distanceCard.setVisibleBy(false)
                geoInfo.setVisibleBy(true)
                geoInfo.alpha = 0f
                viewModel.infoLiveData.observe(viewLifecycleOwner) {
                    if (it.isNullOrBlank()) {
                        geoInfo.animate().alpha(0f)
                    } else {
                        geoInfo.text = it
                        geoInfo.animate().alpha(1f)
                    }
                }
            }
            Mode.LOTS_FILTER -> {
                setupDistanceSlider()
                // A null count shows the progress spinner and clears the text; a number hides the
                // spinner and shows it.
                viewModel.countLiveData.observe(viewLifecycleOwner) {
                    distanceProgress.setVisibleBy(it == null)
                    distanceLotCount.text = it?.toString()
                }
            }
            Mode.CITY -> {
                setupDistanceSlider()
                // The card is hidden, but the slider value (saved or 20) still sizes the circle
                // and is saved as the distance.
                distanceCard.setVisibleBy(false)
            }
        }
        closeHint.setOnClickListener {
            // Animates the layout change as the hint card goes away.
            TransitionManager.beginDelayedTransition(root)
            hinCard.setVisibleBy(false)
        }

        done.setOnClickListener {
            selectLocation()
        }

        // Shows a toast when permission is granted and location is on but no fix exists yet; the
        // camera moves whenever onLocationResult delivers one.
        fab.setOnClickListener {
            if (locatorResult?.hasPermissions == true
                && locatorResult?.locationEnabled == true
                && locatorResult?.location == null
            ) {
                showToastRes(R.string.waiting_location)
            }
            onLocationResult { moveCameraToLocation(true, it.toLatLng()) }
        }
    }

    private fun selectLocation() {
        // Does nothing until the camera has a location.
        val location = cameraLocation ?: return
        val distance = distance.value.toInt()
        val profile = settings.profile
        // With nothing changed, the activity finishes without a result, so the caller gets the
        // default RESULT_CANCELED. A lot point is always handed back.
        if (mode != Mode.LOT && profile?.geo == location && profile?.distance == distance) {
            activity?.finish()
            return
        }
        if (mode == Mode.LOT) {
            activity?.let {
                val intent = Intent()
                intent.location = location.toLatLng()
                it.setResult(Activity.RESULT_OK, intent)
                it.finish()
            }
            return
        }
        // Progress shows before the save and is hidden on completion, whether the job succeeds,
        // fails or is cancelled. On failure the activity stays open.
        activity?.showProgress()
        launchInFragment(exceptionHandler = getExceptionHandler()) {
            Repository.setLocation(location, distance)
            // The feed is told to change only after the new location is stored.
            Repository.notifyFeedChange()
            activity?.let {
                it.setResult(Activity.RESULT_OK)
                it.finish()
            }

        }.invokeOnCompletion { activity?.hideProgress() }
    }

    /**
     * Called from camera idle, slider changes and onMapReady.
     */
    private fun updateCircle() {
        val location = cameraLocation ?: return
        val latLng = location.toLatLng() ?: return
        circleJob?.cancel()
        // toInt truncates toward zero, so a point such as (0.5, -0.9) also takes this path and
        // retries each frame.
        if (latLng.latitude.toInt() == 0 && latLng.longitude.toInt() == 0) {
            // camera is still at 0,0: try again on the next frame
            circleJob = launchInFragment {
                awaitFrame()
                updateCircle()
            }
            return
        }
        when (mode) {
            Mode.LOT -> {
                viewModel.updateInfo(latLng)
            }
            Mode.CITY -> {
                val map = mapReady.getCompleted()
                val distance = distance.value.toInt()
                circleView.updateCircle(map, distance)
            }
            Mode.LOTS_FILTER -> {
                val map = mapReady.getCompleted()
                val distance = distance.value.toInt()
                // The distance followed by the measure_km string, for example 20 with that unit.
                distanceTitle.text = "$distance ${getString2(R.string.measure_km)}"
                circleView.updateCircle(map, distance)
                viewModel.updateCount(latLng, distance)
            }
        }
    }

    /**
     * The idle listener is registered before the first camera move, so the circle follows every
     * later camera stop.
     */
    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)
        map.setOnCameraIdleListener { updateCircle() }
        // Lots-filter mode pads top and bottom by 168dp, leaving room for its distance card; the
        // other modes pad by 66dp. The sides get 12dp.
        val p = (if (mode == Mode.LOTS_FILTER) {
            168
        } else {
            66
        }).toDp()
        map.setPadding(12.toDp(), p, 12.toDp(), p)
        // Lot mode prefers the last lot location and falls back to the profile geo. If both are null, null is passed on.
        val geo = (if (mode == Mode.LOT) {
            settings.lotLocation
        } else {
            settings.profileGeo
        }) ?: settings.profileGeo

        moveCameraToLocation(animate = false, geo?.toLatLng())
        // Runs at once rather than only on camera idle; while the camera is still at 0,0 it
        // retries on later frames.
        updateCircle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Chooses the layout, search type, zoom, map padding, start point and what selectLocation
     * returns.
     */
    enum class Mode {
        CITY,
        LOT,
        LOTS_FILTER
    }

    companion object {
        /**
         * Uses startActivity, so the result codes set by selectLocation are not delivered to the
         * caller.
         */
        fun start(context: Context, mode: Mode = Mode.LOTS_FILTER) {
            context.startActivity(createIntent(context, mode))
        }

        /**
         * The title depends on the mode, and the mode is put in the argument bundle that the mode
         * property reads back.
         */
        fun createIntent(context: Context, mode: Mode): Intent {
            val title =  when (mode) {
                Mode.CITY -> context.getString(R.string.select_city)
                Mode.LOT -> context.getString(R.string.location)
                Mode.LOTS_FILTER -> context.getString(R.string.lots_location)
            }
            return GeneralFragmentActivity.newIntent(context = context,
                clazz = LocationFragment::class.java,
                title = title,
                argument = Bundle().apply {
                    LocationArguments.putMode(this, mode)
                },
                fullScreen = true)
        }
    }
}
