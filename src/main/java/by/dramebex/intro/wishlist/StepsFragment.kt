/*
 * Runs a five-page step-by-step wishlist intro in a ViewPager2 whose swiping is disabled, so pages
 * change only through goNext and goBack. Each StepFragment page has a next button that calls
 * goNext on its parent StepsFragment, and the last page closes the activity. The back press is
 * routed through goBack first; if that does not move the pager, the activity closes or a skip
 * dialog appears, depending on WishlistFlow. Prefs.Settings.isIntroActive is set while the view
 * exists, and onDestroy clears it and resets WishlistFlow.
 */
package by.dramebex.intro.wishlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import a3.debounce
import b2.getStep
import b2.putStep
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.feed.search.promo.PromotionsSearchFragment
import by.dramebex.models.RealtimeProfile
import by.dramebex.ui.DialogHelper
import by.dramebex.ui.PagerItemsAdapter
import by.dramebex.ui.lotview.LotButton
import o3.StepPagerAdapter
import r4.addBackPressCallback
import r4.bundleOf
import r4.setVisible
import y1.Prefs
import y1.UserSession
import y1.ViewIds
import z3.WishlistFlow

class StepsFragment : Fragment(R.layout.fragment_steps) {

    /**
     * Index of the page most recently reached by goBack; it starts at 0 and goNext never changes
     * it.
     */
    private var lastPage: Int = 0

    /**
     * On the last index (4 of the five pages) this finishes the host activity; on any other page
     * it moves forward by one.
     */
    fun goNext() {
        val pagerId = ViewIds.viewPager
        if (requireView().findViewById<ViewPager2>(pagerId).currentItem == requireView().findViewById<ViewPager2>(pagerId).adapter!!.itemCount - 1) {
            requireActivity().finish()
        } else {
            requireView().findViewById<ViewPager2>(pagerId).currentItem = requireView().findViewById<ViewPager2>(pagerId).currentItem + 1
        }
    }

    /**
     * Returns true only when it moved back a page. From page 3 with lastPage 0 it moves to 2 and
     * records 2, so a second back press on page 2 returns false. It also returns false on page 0.
     */
    fun goBack(): Boolean {
        val pagerId = ViewIds.viewPager
        return if ((requireView().findViewById<ViewPager2>(pagerId).currentItem == 0)
            || (lastPage == requireView().findViewById<ViewPager2>(pagerId).currentItem)
        ) false else {
            requireView().findViewById<ViewPager2>(pagerId).currentItem = requireView().findViewById<ViewPager2>(pagerId).currentItem - 1
            lastPage = requireView().findViewById<ViewPager2>(pagerId).currentItem
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops the soft keyboard from resizing or panning the window while any page is shown.
        this.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onDestroy() {
        super.onDestroy()
        WishlistFlow.reset()
        Prefs.Settings.isIntroActive = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set on every view creation and cleared only in onDestroy.
        Prefs.Settings.isIntroActive = true
        // building pages
        val homeItems = ArrayList<PagerItemsAdapter.StepDescriptor>()
        // List order is page order: step 1, business, step 2, search, step 3. StepFragment.create
        // receives the step number, which picks which groups that page hides.
        homeItems.add(PagerItemsAdapter.StepDescriptor(
            "1"
        ) {
            StepFragment.create(1)
        })
        homeItems.add(PagerItemsAdapter.StepDescriptor(
            "WishlistBusinessFragment"
        ) {
            WishlistBusinessFragment.create()
        })
        homeItems.add(PagerItemsAdapter.StepDescriptor(
            "2"
        ) {
            StepFragment.create(2)
        })
        homeItems.add(
            PagerItemsAdapter.StepDescriptor(
            "FeedSearchFragment"
        ) {
            PromotionsSearchFragment.create()
        })
        homeItems.add(PagerItemsAdapter.StepDescriptor(
            "3"
        ) {
            StepFragment.create(3)
        })

        val pagerId = ViewIds.viewPager
        requireView().findViewById<ViewPager2>(pagerId).adapter =
            StepPagerAdapter(
                this,
                homeItems
            )
        // Keeps one neighbouring page on each side alive, so the pages next to the current one are
        // not rebuilt when the pager moves.
        requireView().findViewById<ViewPager2>(pagerId).offscreenPageLimit = 1
        // Turns off swipe gestures, so only the buttons and back press change pages.
        requireView().findViewById<ViewPager2>(pagerId).isUserInputEnabled = false

        val activity = requireActivity()
        // Bound to viewLifecycleOwner, so this handler is active only while this fragment's view
        // exists.
        addBackPressCallback(activity, viewLifecycleOwner, true) {
            // Ignores back presses after state is saved, when changing pages, finishing or showing
            // a dialog could fail.
            if (!activity.supportFragmentManager.isStateSaved) {
                if (!goBack()) {
                    // If goBack did not move and no steps remain, the activity closes; otherwise
                    // the user must confirm skipping.
                    if (WishlistFlow.remainingSteps() == 0) {
                        activity.finish()
                    } else {
                        StepsFragment.let { Companion.showSkipDialog(activity) }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Builds an intent for GeneralFragmentActivity that hosts StepsFragment with a theme that
         * has no action bar.
         */
        fun createIntent(context: Context): Intent {
            return GeneralFragmentActivity.createIntent(
                context,
                StepsFragment::class.java,
                themeResId = R.style.AppTheme_NoActionBar_StatusAsToolbar
            )
        }

        fun showSkipDialog(activity: FragmentActivity) {
            DialogHelper.showDialog(
                activity,
                R.string.promotions_skip_title,
                R.string.promotions_skip_message,
                R.drawable.emoji_2,
                R.string.yes,
                {
                    // Confirming the skip resets WishlistFlow before the activity closes;
                    // cancelling only dismisses the dialog.
                    WishlistFlow.reset()
                    it.dismiss()
                    activity.finish()
                },
                negativeText = android.R.string.cancel,
                onNegative = {
                    it.dismiss()
                },
                cancelable = true,
                canceledOnTouchOutside = true
            )
        }
    }

    class StepFragment : Fragment(R.layout.fragment_step) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The next button assumes this page's parent fragment is a StepsFragment; the cast
            // throws otherwise.
            view.findViewById<LotButton>(ViewIds.btnNext).debounce {
                (parentFragment as StepsFragment).goNext()
            }

            // Each profile update from WishlistFlow refreshes the title; the observer stops when
            // the view is destroyed.
            WishlistFlow.profileLiveData().observe(viewLifecycleOwner, Observer {
                updateTitle(this, it)
            })

            // Step 1 relabels the button and hides groups 2 and 3, step 2 hides group 3 only, and
            // any other step keeps all groups visible.
            when (requireArguments().getStep()) {
                1 -> {
                    requireView().findViewById<LotButton>(ViewIds.btnNext).setText(R.string.begin)
                    requireView().findViewById<Group>(ViewIds.groupStep2).setVisible(false, true)
                    requireView().findViewById<Group>(ViewIds.groupStep3).setVisible(
                        false,
                        true
                    )
                }
                2 -> {
                    requireView().findViewById<Group>(ViewIds.groupStep3).setVisible(
                        false,
                        true
                    )
                }
                else -> {
                    // nothing extra
                }
            }
        }

        /**
         * The title uses only UserSession's wishlist count, not the profile passed in. A count of
         * 3 uses the format string filled with 3, and 0 or less uses the plain title.
         */
        private fun updateTitle(fragment: Fragment, profile: RealtimeProfile) {
            val count = UserSession.current().wishlistCount()
            fragment.requireView().findViewById<TextView>(ViewIds.tvTitle).text =
                if (count > 0) {
                    fragment.getString(R.string.wishlist_step_title_2_format, count)
                } else {
                    fragment.getString(R.string.wishlist_step_title_2)
                }
        }

        companion object {
            /**
             * The step number is written into the arguments with putStep and read back with
             * getStep in onViewCreated, so it survives re-creation of the fragment.
             */
            fun create(step: Int): StepFragment {
                val f = StepFragment()
                f.arguments = bundleOf {
                    putStep(step)
                }
                return f
            }
        }
    }
}
