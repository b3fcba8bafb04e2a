/*
 * Lets the user set their location either from the current GPS fix or by picking a city on a map
 * screen, then records the choice and moves on to the next screen. A tap on the GPS button sets a
 * waiting flag and hands a save callback to the inherited locator code. The map choice comes back
 * through onActivityResult with request code 34. Both paths end in completeSetup, which stores the
 * type, sets the intro flag and finishes the hosting activity.
 */
package by.dramebex.location

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bz.cyleria.libs.launchInFragment
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.MainActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.ExperimentGate
import by.dramebex.app.R
import by.dramebex.intro.forcelot.ForceCreateFragment
import by.dramebex.models.Location
import by.dramebex.network.getExceptionHandler
import by.dramebex.realtime.Realtime
import by.dramebex.settings
import com.google.android.material.button.MaterialButton

class LocationModeFragment : LocatorFragment(R.layout.fragment_location_mode) {

    private var progressDialog: DialogInterface? = null
    private var waitingForLocation = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the global progress only when the waiting dialog isn't already up. If the save
        // coroutine ends with an exception, including cancellation, the flag, dialog and progress
        // are reset so the user can tap again. On success, completeSetup finishes the activity.
        val locationCallback: (Location) -> Unit = { loc ->
            if (progressDialog == null) {
                activity?.showProgress()
            }
            launchInFragment(getExceptionHandler()) {
                Repository.setLocation(loc, 20)
                completeSetup("gps")
            }.invokeOnCompletion { ex ->
                if (ex != null) {
                    waitingForLocation = false
                    progressDialog?.cancel()
                    activity?.hideProgress()
                }
            }
        }

        view.findViewById<MaterialButton>(ViewIds.geoBtn)
            .setOnClickListener {
                // Set before replaying the cached locator result, so onLocatorResult can open the
                // waiting dialog at once when there is no fix yet.
                waitingForLocation = true
                locatorResult?.let(::onLocatorResult)
                onLocationResult(locationCallback)
            }
        view.findViewById<MaterialButton>(ViewIds.mapBtn)
            .setOnClickListener {
                startActivityForResult(
                    LocationFragment.createIntent(
                        it.context,
                        LocationFragment.Mode.CITY
                    ), 34
                )
            }
    }

    private fun completeSetup(locationType: String) {
        Analytics.logEvent("Select location mode", mapOf("type" to locationType))
        settings.locationType = locationType

        // The intro counts as unseen only when it wasn't shown before, onboarding is on and no
        // start city is configured. A missing config turns onboarding on: with config null,
        // showOnboarding is true and city is null, so introSeen ends up false.
        var introSeen = true
        if (!settings.isIntroDialogShown) {
            val showOnboarding = Realtime.appConfigLiveData.value?.showOnboarding ?: true
            if (showOnboarding) {
                introSeen = false
                val city =
                    Realtime.appConfigLiveData.value?.let { config -> config.getStartCity() }
                if (city != null) {
                    introSeen = true
                }
            }
        }

        settings.isIntroDialogShown = introSeen
        if (settings.isForceCreateLot && ExperimentGate.isEnabled()) {
            ForceCreateFragment.launch(activity!!)
        } else {
            startActivity(MainActivity.createIntent(activity!!))
        }
        // Each activity!! throws if the fragment is no longer attached. This screen is finished
        // only after the next one has been started.
        activity!!.finish()
        activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 34) {
            // Any other result, such as the user backing out of the map, leaves this screen open.
            if (resultCode == Activity.RESULT_OK) {
                completeSetup("map")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onLocatorResult(locatorResult: Locator.LocatorResult) {
        // The dialog appears only while permission and settings are fine but no fix has arrived,
        // only after a tap, and only once. Cancelling it clears both fields, so a later tap can
        // show it again.
        if (locatorResult.hasPermissions && locatorResult.locationEnabled && locatorResult.location == null) {
            if (waitingForLocation && progressDialog == null) {
                val dialog = AlertDialog.Builder(requireActivity())
                    .setView(R.layout.dialog_progress)
                    .show()
                dialog.findViewById<TextView>(android.R.id.hint)?.setText(R.string.waiting_location)
                dialog.setOnCancelListener {
                    waitingForLocation = false
                    progressDialog = null
                }
                progressDialog = dialog
            }
        }
    }

    override fun onDestroyView() {
        // dismiss doesn't fire the cancel listener, so the field is cleared here by hand.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    companion object {
        fun launch(context: Context) {
            GeneralFragmentActivity.start(
                context,
                LocationModeFragment::class.java,
                null,
                null,
                null,
                false,
                false,
                style = R.style.AppTheme_NoActionBar
            )
        }
    }
}
