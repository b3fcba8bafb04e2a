/*
 * Lets the user pick feed categories to exclude, and shows their location and distance.
 * onViewCreated builds the working excludeIds list, loads the categories into a chip adapter that
 * shares that list, and starts collecting the geo text. clickDone compares the list with the
 * stored settings and saves it through Repository only when it differs. The list is written into
 * the saved-state bundle so that edits survive recreation.
 */
package by.dramebex.feed.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.asFlow
import by.dramebex.Repository
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.bindScroll
import by.dramebex.app.R
import by.dramebex.models.FeedCategory
import by.dramebex.network.exceptionHandler
import by.dramebex.settings
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.showToastRes
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.android.synthetic.main.fragment_feed_settings.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull

class FeedSettingsFragment : Fragment(R.layout.fragment_feed_settings) {
    companion object {
        /**
         * Opens this fragment inside GeneralFragmentActivity with the theme that has no action
         * bar.
         */
        fun launch(context: Context) {
            GeneralFragmentActivity.start(context, FeedSettingsFragment::class.java, theme = R.style.AppTheme_NoActionBar)
        }
    }

    /**
     * Working list of excluded category ids. It is assigned in onViewCreated, so
     * onSaveInstanceState must not run before that.
     */
    private lateinit var excludeIds: ArrayList<Long>

    override fun onSaveInstanceState(outState: Bundle) {
        FeedSettingsArgs.setIds(outState, excludeIds)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("Feed Settings Screen Shown")

        // Saved state takes priority over settings. The settings value is copied into a new
        // ArrayList, so edits leave settings untouched until saved.
        excludeIds = savedInstanceState?.let { FeedSettingsArgs.getIds2(it) } ?: ArrayList(settings.excludeCategories.toList())
        scrollView.bindScroll(toolbar)

        close.setOnClickListener { activity!!.finish() }

        toolbarTitle.text = getString(R.string.feed_settings)

        launchInFragment(exceptionHandler) {
            showCategories(Repository.getCategories())
        }

        done.setOnClickListener { clickDone(it) }

        setGeoInfo()
    }

    private fun setGeoInfo() {
        geoBtn.setOnClickListener(GeoClickListener)

        val geoInfoFlow = GeoInfoFlow(settings.userProfileLiveData.asFlow().filterNotNull())
        launchInFragment {
            geoInfoFlow.collect {
                geoInfo?.text = it
            }
        }
    }

    private fun showCategories(categories: Array<FeedCategory>) {
        // The adapter gets this same list instance, which clickDone later compares and saves.
        val adapter = CategoryChipAdapter(excludeIds)
        adapter.items = categories.filter { it.isSelectable }.map { TaggedValue(0, it, it.id) }
        recyclerView.adapter = adapter
    }

    private fun clickDone(v: View) {
        // The check compares size and membership and ignores order: [3,5] against a stored 5 and 3
        // counts as unchanged.
        val currentIds = settings.excludeCategories
        // Nothing changed: close without saving
        if (excludeIds.size == currentIds.size && excludeIds.all { it in currentIds }) {
            requireActivity().finish()
        } else {
            requireActivity().showProgress()
            // invokeOnCompletion hides the progress when the job succeeds, fails or is cancelled.
            launchInFragment(exceptionHandler) {
                Repository.updateExcludeCategories(excludeIds)
                showToastRes(R.string.done)
                requireActivity().finish()

                Analytics.logEvent("Feed Settings Changed")
            }.invokeOnCompletion { activity?.hideProgress() }
        }
    }
}
