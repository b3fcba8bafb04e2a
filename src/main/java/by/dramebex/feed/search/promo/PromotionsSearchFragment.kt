/*
 * Runs a promotion search screen that hosts a FeedSearchPageFragment and tracks the user's
 * promotion count against a limit of five. The count comes from the user profile LiveData and
 * drives the progress fill, the counter text and the done button's label. The done button is
 * clicked automatically once the count passes the starting baseline and reaches the limit. The
 * done button and the back handler either move within a parent StepsFragment or finish the hosting
 * activity. Views are read through a cache that is emptied in onDestroyView.
 */
package by.dramebex.feed.search.promo

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import args.showDialog
import args.showPromotionsAmount
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.feed.search.FeedSearchPageFragment
import by.dramebex.feed.search.SearchBaseFragment
import by.dramebex.intro.wishlist.StepsFragment
import by.dramebex.ui.lotview.LotButton
import clicks.setOnDebouncedClickListener
import core.Prefs
import core.UserSession
import extensions.bundleOf
import extensions.handleBackPressed
import extensions.launchCoroutine
import extensions.showKeyboard
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.i_2
import kotlinx.coroutines.flow.map
import onboarding.OnboardingProgress
import transitions.animateLayoutChanges

class PromotionsSearchFragment : SearchBaseFragment(R.layout.fragment_promotions_search) {

    /**
     * Baseline count: an automatic proceed fires only when the count rises above this value, and
     * Int.MAX_VALUE switches that off.
     */
    private var maxPromotions = 0

    companion object {
        /**
         * Sets both argument flags to true, unlike createIntent, which ties showPromotionsAmount
         * to its parameter.
         */
        fun newInstance() = PromotionsSearchFragment().apply {
            arguments = bundleOf {
                showPromotionsAmount = true
                showDialog = true
            }
        }

        /**
         * Hosts this fragment in GeneralFragmentActivity with a no-action-bar theme, and
         * showDialog is always true.
         */
        fun createIntent(context: Context, showInWishlist: Boolean = true): Intent = GeneralFragmentActivity.newIntent(
            context, PromotionsSearchFragment::class.java,
            args = bundleOf {
                showPromotionsAmount = showInWishlist
                showDialog = true
            },
            theme = R.style.AppTheme_NoActionBar_StatusAsToolbar
        )

        fun start(context: Context, showInWishlist: Boolean) {
            context.startActivity(createIntent(context, showInWishlist))
        }
    }

    /**
     * ADJUST_NOTHING stops the host window from resizing or panning when the soft keyboard opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

    /**
     * Keeps the baseline across recreation, including the Int.MAX_VALUE set after done is pressed,
     * so a restored screen does not auto-proceed again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.promotionsAmountBeforeLaunch = maxPromotions
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.track("Search Promotions Screen Shown")
        view.background = null

        // Outside StepsFragment, Prefs.proceed stays true from here until the lifecycle sends
        // ON_DESTROY, which the observer handles by resetting it to false.
        if (parentFragment !is StepsFragment) {
            Prefs.proceed = true
            lifecycle.a(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) Prefs.proceed = false
                }
            })
        }

        val promotionLimit = 5

        // Restored state wins; otherwise the current user's count is used, and 0 if there is no
        // user.
        maxPromotions = savedInstanceState?.promotionsAmountBeforeLaunch
            ?: (UserSession.getInstance().user?.promotionCount ?: 0)
        // Already at the limit: later count updates never trigger an automatic proceed
        if (maxPromotions >= promotionLimit) {
            maxPromotions = Int.MAX_VALUE
        }

        (findViewCached(R.id.promotionsProgress) as LinearLayout).apply {
            // With weightSum at 5, the fill's weight equals the count, so a count of 2 fills 2/5
            // of the bar.
            weightSum = promotionLimit.toFloat()
            clipToOutline = true
        }

        findViewCached(R.id.buttonsScrim)!!.isVisible = true

        (findViewCached(R.id.done) as LotButton).let { b ->
            b.isVisible = true
            b.isPromo = true

            // Sets the baseline to Int.MAX_VALUE first, so later count updates cannot click again.
            // It then advances the parent StepsFragment or finishes the activity.
            b.setOnDebouncedClickListener {
                maxPromotions = Int.MAX_VALUE
                val parent = parentFragment
                if (parent is StepsFragment) {
                    parent.goNext()
                } else requireActivity().finish()
            }
        }

        searchView.queryHint = getString(R.string.search)

        val promotionCount = i_2.n(
            UserSession.getInstance().userProfile
                .asFlow()
                .map { it?.promotionCount ?: 0 }
        )

        viewLifecycleOwner.lifecycleScope.j {
            // Runs for each count value: a count above 0 turns the button into "proceed", while 0
            // leaves it inactive as "skip".
            promotionCount.collect {
                (findViewCached(R.id.done) as LotButton).apply {
                    btnActive = it > 0
                    setText(if (btnActive) R.string.proceed else R.string.skip)
                }

                animateLayoutChanges(findViewCached(R.id.promotionsProgress) as LinearLayout)
                (findViewCached(R.id.promotionsProgressFill)!!.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = it.toFloat()
                }
                findViewCached(R.id.promotionsProgressFill)!!.requestLayout()

                (findViewCached(R.id.promotionsCounter) as TextView).text = "$it/$promotionLimit"

                // For example, starting at 3, counts of 4 do nothing, and reaching 5 (5 > 3 and 5
                // >= 5) clicks done. Starting at 5 or more, the baseline is Int.MAX_VALUE and this
                // never fires.
                if (it > maxPromotions && it >= promotionLimit) {
                    (findViewCached(R.id.done) as LotButton).performClick()
                }
            }
        }

        // Swaps between the search field and the title. Opening requests focus, waits 150 ms, then
        // shows the keyboard on the focused view. Closing clears the query with submit set to
        // true.
        fun toggleToolbar() {
            val curVisible = searchView.visibility == View.VISIBLE

            searchView.isVisible = !curVisible

            (findViewCached(R.id.searchBack) as ImageButton).isVisible = !curVisible
            (findViewCached(R.id.searchBtn) as ImageButton).isVisible = curVisible

            (findViewCached(R.id.title) as TextView).isVisible = curVisible

            if (!curVisible) {
                launchCoroutine {
                    searchView.requestFocus()
                    delay(150)
                    searchView.findFocus()?.showKeyboard()
                }
            } else searchView.setQuery("", true)
        }

        /**
         * Handle Back Press
         */
        val act = requireActivity()
        // Checked in order: stop if Z0() returns true, close an open search field, let a parent
        // StepsFragment go back, and otherwise finish when no onboarding steps are pending or
        // start StepsFragment.
        act.handleBackPressed(viewLifecycleOwner, true) {
            if (act.supportFragmentManager.Z0()) return@handleBackPressed
            if (searchView.visibility == View.VISIBLE) toggleToolbar()
            else {
                val parent = parentFragment
                if (parent is StepsFragment && parent.goBack()) return@handleBackPressed
                if (OnboardingProgress.pendingStepCount() == 0) act.finish()
                else StepsFragment.start(act)
            }
        }

        (findViewCached(R.id.searchBack) as ImageButton).setOnDebouncedClickListener { requireActivity().onBackPressed() }
        (findViewCached(R.id.searchBtn) as ImageButton).setOnDebouncedClickListener {
            toggleToolbar()
        }

        // The child search page, keyed "SEARCH_PROMOTIONS", is built only on first creation, so a
        // recreated fragment does not build a second one.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().
            s(R.id.fragmentContainer,
                FeedSearchPageFragment.newInstance(
                    "SEARCH_PROMOTIONS",
                    true)
            ).j()
        }
    }

    /**
     * Views the base class needs are resolved through the same cache.
     */
    override val progressBar: View
        get() = findViewCached(R.id.search_progress) as ProgressBar

    override val searchView: SearchView
        get() = findViewCached(R.id.search_view) as SearchView

    /**
     * Maps a view id to its view for the current view hierarchy only.
     */
    private val viewCache = mutableMapOf<Int, View>()

    protected fun clearViews() = viewCache.clear()

    /**
     * Clearing the cache here stops views from the destroyed hierarchy from being returned after
     * the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Returns the cached view, or looks it up and caches it. When there is no view or no match it
     * returns null without caching, so a later call retries the lookup.
     */
    private fun findViewCached(id: Int): View? {
        viewCache[id]?.let { return it }
        val v = view?.findViewById<View>(id) ?: return null
        viewCache[id] = v
        return v
    }
}
