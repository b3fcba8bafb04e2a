/*
 * Shows a three-step onboarding pager in GeneralFragmentActivity, opened through
 * Launcher.createIntent. When the view is created, the pager is set up and the intro is marked as
 * shown right away. The adapter's three descriptors build StepFragments for steps 1 to 3. Each
 * step's Next button calls the parent's advanceOrFinish, which moves forward or finishes the
 * activity on the last page. A back callback that starts disabled is turned on past the first
 * page, so Back steps the pager backwards until the first page, where the activity's normal Back
 * handling applies.
 */
package by.dramebex.intro

import a3.setThrottledClickListener
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import b2.getStep
import b2.putStep
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.ui.PagerItemsAdapter
import com.google.android.material.button.MaterialButton
import o3.StepPagerAdapter
import r4.addBackCallback
import r4.bundleOf
import r4.setupPager
import y1.Prefs
import y1.ViewIds

class IntroFragment : Fragment(R.layout.fragment_steps) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.floating)))

        // The shown flag is stored as soon as the view is created, whether or not the user reaches
        // the last step.
        requireView().findViewById<ViewPager2>(ViewIds.viewPager)
            .apply { setupPager() }
            .also { Prefs.Settings.setIntroShown(true) }
        requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(ViewIds.viewPager).adapter =
            StepPagerAdapter(
                this, listOf(
                    PagerItemsAdapter.StepDescriptor("1", StepOneFactory),
                    PagerItemsAdapter.StepDescriptor("2", StepTwoFactory),
                    PagerItemsAdapter.StepDescriptor("3", StepThreeFactory)
                )
            )
        // The callback is created disabled and is turned on only by the page-change listener
        // below.
        val callback = requireActivity().addBackCallback(viewLifecycleOwner, false) {
            requireView().findViewById<ViewPager2>(ViewIds.viewPager)
                .also { it.currentItem = it.currentItem - 1 }
        }
        requireView().findViewById<ViewPager2>(ViewIds.viewPager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    // At position 0 the callback is disabled, so Back falls through to the
                    // activity.
                    callback.isEnabled = position > 0
                }
            }
        )
    }

    fun advanceOrFinish() {
        // Compares the current index with itemCount - 1. With three steps, index 2 finishes the
        // activity and indexes 0 and 1 advance. adapter!! depends on onViewCreated having set the
        // adapter.
        when (requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(ViewIds.viewPager).currentItem == requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(
            ViewIds.viewPager
        ).adapter!!.itemCount - 1
        ) {
            true -> {
                requireActivity().finish()
                // Replaces the default exit animation with a fade.
                requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            else -> requireView().findViewById<ViewPager2>(ViewIds.viewPager)
                .also { it.currentItem = it.currentItem + 1 }
        }
    }

    /**
     * One intro page, configured by its step number. It must be a child of IntroFragment because
     * of the cast in its click handler.
     */
    class StepFragment : Fragment(R.layout.fragment_step_intro) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            requireView().findViewById<MaterialButton>(ViewIds.btnNext).setThrottledClickListener(2000L) { (parentFragment as IntroFragment).advanceOrFinish() }

            // The step comes from the arguments written by Factory.create. A value outside 1..3
            // matches no branch and leaves the layout as it is.
            val step = requireArguments().getStep()

            when {

                step == 1 -> {
                    requireView().findViewById<View>(ViewIds.stepIndicator1).isActivated = true
                    requireView().findViewById<TextView>(ViewIds.stepDescription).text = getString(R.string.intro_desc1)
                    requireView().findViewById<ImageView>(ViewIds.stepImage).setImageResource(R.drawable.intro1)
                }

                step == 2 -> {
                    requireView().findViewById<View>(ViewIds.stepIndicator2).isActivated = true
                    requireView().findViewById<TextView>(ViewIds.stepDescription).text = getString(R.string.intro_desc2)
                    requireView().findViewById<ImageView>(ViewIds.stepImage).setImageResource(R.drawable.intro2)
                }

                step == 3 -> {
                    // Only the last step relabels the Next button, because advanceOrFinish
                    // finishes the activity on that page.
                    requireView().findViewById<MaterialButton>(ViewIds.btnNext).text = getString(R.string.get_started)
                    requireView().findViewById<View>(ViewIds.stepIndicator3).isActivated = true
                    requireView().findViewById<TextView>(ViewIds.stepDescription).text = getString(R.string.intro_desc3)
                    requireView().findViewById<ImageView>(ViewIds.stepImage).setImageResource(R.drawable.intro3)
                }
            }
        }

        companion object Factory {

            /**
             * Keeping the step in the arguments lets it survive fragment recreation.
             */
            fun create(step: Int): StepFragment = StepFragment().apply {
                arguments = bundleOf { putStep(step) }
            }
        }
    }

    companion object Launcher {

        /**
         * Opens the intro in GeneralFragmentActivity with the transparent-bars theme.
         */
        fun createIntent(context: Context): Intent = GeneralFragmentActivity.createIntent(
            context,
            IntroFragment::class.java,
            themeRes = R.style.AppTheme_NoActionBar_TransparentBars
        )
    }
}
