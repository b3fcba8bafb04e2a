/*
 * Shows a business search page inside a screen that counts the user's subscriptions toward a goal
 * of five, with a progress bar and a button reading skip or proceed. It runs either as a step
 * inside StepsFragment, where the button advances the steps, or alone in its own activity, which
 * the button finishes. needsSubscriptions is set once, from saved state or the current user, and
 * the profile observer reads it to press the button itself the first time the count reaches five.
 * The results list is a child FeedSearchPageFragment added on first creation.
 */
package by.dramebex.intro.wishlist

import a3.setOnClick
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.feed.search.FeedSearchPageFragment
import by.dramebex.feed.search.SearchBaseFragment
import by.dramebex.ui.lotview.LotButton
import e2.putFlag
import k1.LayoutTransitions
import r4.bundleOf
import r4.observeValues
import y1.Prefs
import y1.UserSession
import y1.ViewIds

class WishlistBusinessFragment : SearchBaseFragment(R.layout.fragment_wishlist_busines) {

    // True while the user still has fewer than 5 subscriptions; reaching 5 proceeds automatically
    private var needsSubscriptions = false

    override fun getSearchView(): SearchView {
        return requireView().findViewById(ViewIds.ignoreSearchView)
    }

    override fun getProgressView(): View {
        return requireView().findViewById(ViewIds.progress)
    }

    /**
     * Saving the flag lets onViewCreated restore it after recreation instead of recomputing it
     * from the session.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.saveWishlistState(needsSubscriptions)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only standalone use sets Prefs.wishlistMode, and the observer resets it on destroy so
        // the mode does not outlive this screen.
        if (parentFragment !is StepsFragment) {
            Prefs.wishlistMode = true

            lifecycle.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        Prefs.wishlistMode = false
                    }
                }
            )
        }

        // Example: with no saved state and 3 subscriptions, 3 < 5 gives true; a missing user or a
        // null count counts as 0.
        needsSubscriptions = savedInstanceState?.restoreWishlistState() ?: run {
            val subscribed = UserSession.get().currentUser?.subscribedCount ?: 0
            subscribed < 5
        }

        requireView().findViewById<TextView>(ViewIds.title).setText(R.string.wishlist_business_title)
        requireView().findViewById<TextView>(ViewIds.message).isVisible = false

        val buttons = requireView().findViewById<LinearLayout>(ViewIds.buttonsLayout)
        // With weightSum 5, the segment's weight, capped at 5, is the filled share of the bar, so
        // 2 subscriptions fill 2/5.
        buttons.weightSum = 5f
        buttons.clipToOutline = true

        requireView().findViewById<View>(ViewIds.buttonsScrim).isVisible = true

        val done = requireView().findViewById<LotButton>(ViewIds.done).apply {
            isVisible = true
            isPromo = true
        }

        // Clearing the flag first keeps the observer from clicking again on later profile updates.
        done.setOnClick {
            needsSubscriptions = false
            (parentFragment as? StepsFragment)?.goNext() ?: requireActivity().finish()
        }

        getSearchView().queryHint = getString(R.string.search)

        UserSession.get().profileData.observeValues(viewLifecycleOwner) {
            val subscribed = it.subscribedCount ?: 0
            // The click is automatic only while needsSubscriptions is set, so a user who already
            // had 5 on entry is not moved on.
            if (needsSubscriptions && subscribed >= 5) {
                requireView().findViewById<LotButton>(ViewIds.done).performClick()
            }
            requireView().findViewById<LotButton>(ViewIds.done).apply {
                btnActive = subscribed > 0
                setText(if (btnActive) R.string.proceed else R.string.skip)
            }
            requireView().findViewById<TextView>(ViewIds.countText).text = "$subscribed/5"
            requireView().findViewById<View>(ViewIds.progressSegment).apply {
                val layoutParams = (layoutParams as LinearLayout.LayoutParams)
                val newWeight = minOf(5, subscribed).toFloat()
                // The weight is set only when it differs, so the transition runs only on a real
                // change; 7 subscriptions and 5 both give weight 5.
                if (layoutParams.weight != newWeight) {
                    LayoutTransitions.begin(requireView().findViewById<LinearLayout>(ViewIds.buttonsLayout))
                    layoutParams.weight = newWeight
                    requestLayout()
                }
            }
        }

        // The search page is added only on first creation; after recreation the child restored by
        // the fragment manager is kept.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(
                R.id.fragmentContainer, FeedSearchPageFragment.newInstance("SEARCH_BUSINESS_-1", true, -1L)
            ).commit()
        }
    }

    /**
     * newInstance and createIntent pass the same flag bundle; start opens the standalone activity
     * form, where the button finishes the activity.
     */
    companion object {
        fun newInstance() = WishlistBusinessFragment().apply {
            arguments = bundleOf { putFlag(true) }
        }

        fun createIntent(context: Context) = GeneralFragmentActivity.createIntent(
            context, WishlistBusinessFragment::class.java, arguments = bundleOf { putFlag(true) },
            theme = R.style.AppTheme_NoActionBar_StatusAsToolbar
        )

        fun start(context: Context) = context.startActivity(createIntent(context))
    }
}
