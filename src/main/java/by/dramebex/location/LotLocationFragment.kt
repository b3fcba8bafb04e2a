/*
 * Shows the approximate position of one lot on a map. The screen is opened through the companion's
 * intent, which carries the lot id in the fragment arguments. When the view is created, a
 * coroutine loads the lot from the app database, puts its image and description in a custom action
 * bar, then waits for the base class's map and draws a circle around rounded coordinates. The
 * floating button passes a camera-moving callback to the base class's location handling.
 */
package by.dramebex.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.database.withAppDatabase
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.imageUrl
import by.dramebex.feed.update.setLotId
import by.dramebex.models.Location
import by.dramebex.models.Lot
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleText
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.toDp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import java.math.RoundingMode
import kotlinx.android.synthetic.main.appbar_chat.view.*
import kotlinx.android.synthetic.main.fragment_lot_location.*

class LotLocationFragment: BaseMapFragment(R.layout.fragment_lot_location) {

    companion object {
        /**
         * Builds an intent for the generic fragment host with an empty title and the lot id in the
         * argument bundle, which onViewCreated reads back with getLotId.
         */
        fun createIntent(context: Context, lotId: Long): Intent {
            return GeneralFragmentActivity.newIntent(context, LotLocationFragment::class.java, "",
                    Bundle().apply {
                        setLotId(lotId)
                    }, homeAsUp = true)
        }

        fun start(context: Context, lotId: Long) {
            context.startActivity(createIntent(context, lotId))
        }
    }

    // Replaces the default title with a custom view that shows the lot image at 40 dp and its
    // description, so the host must be an AppCompatActivity with a support action bar.
    private fun setupActionBar(lot: Lot) {
        val appCompatActivity = activity as AppCompatActivity

        val actionBar: ActionBar = appCompatActivity.supportActionBar!!
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayShowCustomEnabled(true)

        actionBar.setCustomView(R.layout.appbar_chat)
        val actionView: View = actionBar.customView

        actionView.appbarImage.loadImage(lot.imageUrl, 40.toDp())

        actionView.appbarTitle.text = lot.description
    }

    override val mapContainerId = R.id.mapFragmentContainer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logEvent("Lot location shown")

        val moveToLocation: (Location) -> Unit = { location ->
            moveCameraToLocation(true, location.toLatLng())
        }

        fab.setOnClickListener {
            // The waiting toast appears only when permission is granted and location is on but no
            // fix has arrived yet, and the callback is passed on in every case.
            if (locatorResult?.hasPermissions == true && locatorResult?.locationEnabled == true && locatorResult?.location == null) {
                showToastRes(R.string.waiting_location)
            }
            onLocationResult(moveToLocation)
        }

        launchInFragment {
            val lot = withAppDatabase {
                // The lot id must be in the arguments and the lot must exist in the database,
                // since both are force-unwrapped.
                getLotEntity(arguments!!.getLotId())!!.lot
            }

            setupActionBar(lot)

            showMap(lot)
        }
    }

    suspend fun showMap(lot: Lot) {
        // Suspends until the base class completes mapReady, so the circle and camera are only set
        // on a ready map.
        val googleMap = mapReady.await()
        // Coordinates are rounded to two decimal places, about 1 km
        val circleCenter = LatLng(
            lot.lat.toBigDecimal().setScale(2, RoundingMode.HALF_UP).toDouble(),
            lot.lon.toBigDecimal().setScale(2, RoundingMode.HALF_UP).toDouble()
        )
        // The camera centers on the rounded point, so 53.90456 and 27.55501 become 53.90 and
        // 27.56, and the exact position is not shown.
        val highZoomLevel = CameraUpdateFactory.newLatLngZoom(circleCenter, 13f)

        CircleOptions()
            .apply {
                fillColor(0x1C000000)
                // Rounding moves each coordinate by at most 0.005 degrees, roughly 555 m, so a
                // 1000 m radius still covers the real spot.
                radius(1000.0)
                strokeWidth(0f)
                center(circleCenter)
            }.let(googleMap::addCircle)

        googleMap.moveCamera(highZoomLevel)

        mapFragmentContainer.animate().alpha(1f).start()

        // The address loads in a separate coroutine, so the map appears without waiting for it.
        launchInFragment {
            geoInfo.setVisibleText(lot.getAddressInfo())
        }
    }
}
