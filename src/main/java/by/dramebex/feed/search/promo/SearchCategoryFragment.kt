/*
 * Shows a search screen limited to one category or brand list. open() hides the keyboard and
 * builds the fragment with arguments for the title, ids, image, type and search flag, and
 * onViewCreated reads them back. From them it builds the toolbar, an optional logo with a
 * subscription toggle, and an embedded FeedSearchPageFragment. The toolbar switches between a
 * title row and a SearchView, and back leaves search mode first. When the flag is on,
 * observeProgress links a five-step progress line and a done button to a count from the user
 * profile.
 */
package by.dramebex.feed.search.promo

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import args.getCategoryId
import args.getSubcategoryId
import args.putCategoryId
import args.putSubcategoryId
import by.dramebex.app.R
import by.dramebex.feed.search.FeedSearchPageFragment
import by.dramebex.feed.search.SearchBaseFragment
import by.dramebex.intro.wishlist.StepsFragment
import by.dramebex.ui.StrokeImageView
import by.dramebex.ui.lotview.LotButton
import bz.cyleria.libs.ui.TopInsetView
import clicks.onClick
import com.google.android.material.button.MaterialButton
import core.Prefs
import core.UserSession
import extensions.addBackCallback
import extensions.bundleOf
import extensions.getStringRes
import extensions.hideKeyboard
import extensions.launch
import extensions.observeNonNull
import extensions.showKeyboard
import extensions.updatePadding
import flags.getEnabled
import flags.putEnabled
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.n
import layout.ViewGroupUtils
import subscriptions.isSubscribed
import subscriptions.toggleSubscription
import utils.loadImage
import utils.noTransitions

class SearchCategoryFragment : SearchBaseFragment(R.layout.fragment_promotions_search) {
    /**
     * Read from the arguments on first access, so it works only on instances built through
     * newInstance. A value of 0 means there is no subcategory, and then the subscription indicator
     * and toggle stay off.
     */
    private val subcategoryId by lazy { requireArguments().getSubcategoryId() }

    companion object {

        /**
         * The search flag is read from Prefs here, when the screen opens, and stored in the
         * arguments, so a recreated fragment keeps the value it opened with.
         */
        fun open(
            act: FragmentActivity,
            title: String,
            categoryId: Long,
            image: String?,
            subcategoryId: Long,
            type: String
        ) {
            // Hide the keyboard
            act.currentFocus?.let { focusedView ->
                focusedView.hideKeyboard()
                // Clearing focus after hiding the keyboard stops the view that was focused on the
                // previous screen from bringing the keyboard back up.
                focusedView.clearFocus()
            }

            act.supportFragmentManager
                .beginTransaction()
                .noTransitions()
                .d(
                    android.R.id.content,
                    newInstance(
                        title = title,
                        categoryId = categoryId,
                        enabled = Prefs.Settings.isSearchEnabled(),
                        image = image,
                        subcategoryId = subcategoryId,
                        type = type
                    )
                )
                .i(null)
                .j()
        }

        private fun newInstance(
            title: String,
            categoryId: Long,
            enabled: Boolean,
            image: String?,
            subcategoryId: Long,
            type: String
        ): SearchCategoryFragment {
            val fragment = SearchCategoryFragment()
            // Each value goes into the Bundle so the fragment can rebuild its whole state from
            // requireArguments() after recreation.
            fragment.arguments = bundleOf {
                putCategoryId(categoryId)
                putTitle(title)
                putEnabled(enabled)
                putImage(image)
                putSubcategoryId(subcategoryId)
                putType(type)
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Offset the toolbar content by the top inset
        requireActivity().findViewById<TopInsetView>(R.id.mainTopInset)?.let {
            // The toolbar content is pushed down by the activity's top inset so it does not sit
            // under the status bar area; without that inset view, no padding is applied.
            requireView().findViewById<LinearLayout>(R.id.toolbarContent)
                .updatePadding(top = it.topInset)
        }

        requireView().findViewById<ImageButton>(R.id.searchBack).onClick {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.title).text = requireArguments().getTitle()
        val searchView = requireView().findViewById<SearchView>(R.id.search_view)
        // The hint is built from the title text already set on the view, for example the search
        // string followed by the category title.
        searchView.queryHint =
            "${getStringRes(R.string.search)} ${requireView().findViewById<TextView>(R.id.title).text}"

        val enabled = requireArguments().getEnabled()
        if (enabled) {
            // Set up progress based on promotion count or subscribed count depending on the type
            if (requireArguments().getType() == "business_category") {
                UserSession.get().profileLiveData().asFlow()
                    .map { it?.subscribedCount ?: 0 }
                    .also { observeProgress(5, it) }
            } else {
                UserSession.get().profileLiveData().asFlow()
                    .map { it?.promotionCount ?: 0 }
                    .also { observeProgress(5, it) }
            }
        } else {
            // With search disabled, observeProgress is never called, so the done button and scrim
            // keep the visibility set in the layout.
            requireView().findViewById<LinearLayout>(R.id.progressContainer).isVisible = false
        }

        val image = requireArguments().getImage()
        requireView().findViewById<StrokeImageView>(R.id.searchLogo).run {
            // The logo shows only for a non-blank image URL; null and blank strings both hide it.
            visibility = if (!image.isNullOrBlank()) View.VISIBLE else View.GONE
            setBackgroundColor(Color.WHITE)

            val userSubIcon = requireView().findViewById<ImageView>(R.id.subscribeIndicator).apply {
                // The indicator follows the logo, so it appears only when the logo is visible and
                // a subcategory id is set.
                visibility = if (this@run.visibility == View.VISIBLE && subcategoryId != 0L) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            // The logo becomes a subscribe toggle only in that same case. The indicator is always
            // selected, and its activated state is recomputed from isSubscribed on each profile
            // update, so it follows toggles made elsewhere.
            if (visibility == View.VISIBLE && subcategoryId != 0L) {
                onClick { toggleSubscription(requireActivity(), subcategoryId, "search_category") }
                userSubIcon.setSelected(true)
                UserSession.get().profileLiveData().observeNonNull(
                    viewLifecycleOwner
                ) {
                    userSubIcon.isActivated = isSubscribed(subcategoryId)
                }
            }

            loadImage(
                image,
                maxWidth = maxWidth
            )
        }

        // Each call flips the mode based on whether the SearchView is currently visible. The logo
        // and indicator are recomputed with the same rules used at setup, so leaving search mode
        // restores them exactly.
        val toggleToolbar = {
            val isSearchMode = !searchView.isVisible

            searchView.visibility = if (isSearchMode) View.VISIBLE else View.GONE

            requireView().findViewById<ImageButton>(R.id.searchBtn).visibility = if (isSearchMode) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.title).visibility = if (isSearchMode) View.GONE else View.VISIBLE
            requireView().findViewById<StrokeImageView>(R.id.searchLogo).visibility = if (isSearchMode || image.isNullOrBlank()) View.GONE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.subscribeIndicator).visibility = if (requireView().findViewById<StrokeImageView>(R.id.searchLogo).visibility == View.VISIBLE && subcategoryId != 0L) View.VISIBLE else View.GONE

            if (isSearchMode) {
                launch {
                    searchView.requestFocus()
                    // The short pause gives the focus request time to settle before the keyboard
                    // is shown on whichever child of the SearchView took focus.
                    delay(50)
                    searchView.findFocus()?.showKeyboard()
                }
            } else {
                // Passing true submits the empty query, so the search listener sees the cleared
                // text when search mode ends.
                searchView.setQuery("", true)
            }
        }

        // In search mode, back only closes the search field. Otherwise the call on the parent
        // fragment manager runs instead.
        requireActivity().addBackCallback(viewLifecycleOwner, true) {
            if (searchView.visibility == View.VISIBLE) {
                toggleToolbar()
            } else {
                parentFragmentManager.Z0()
            }
        }

        // The back button goes through onBackPressed, so it follows the same path as system back,
        // including leaving search mode first.
        requireView().findViewById<ImageButton>(R.id.searchBack).run {
            visibility = View.VISIBLE
            onClick { requireActivity().onBackPressed() }
        }

        requireView().findViewById<ImageButton>(R.id.searchBtn).onClick {
            toggleToolbar()
        }

        // For a logged-in user on the subscriptions list, the button opens another instance of
        // this screen for the brand list. It passes category -1, no image and subcategory 0, so
        // that screen has no logo and uses the key "SEARCH_BUSINESS_-1".
        if (UserSession.get().isLoggedIn()) {
            when (requireArguments().getType()) {
                "business_subscriptions" -> {
                    requireView().findViewById<MaterialButton>(R.id.subsBtn).run {
                        visibility = View.VISIBLE
                        onClick {
                            Companion.open(
                                requireActivity(),
                                getString(R.string.brands_title),
                                -1L, null, 0L,
                                type = "business_category"
                            )
                        }
                    }
                }
            }
        }

        // The child page is added only on first creation. After recreation the child fragment
        // manager already holds it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val categoryId = requireArguments().getCategoryId()
            val subcategoryId = requireArguments().getSubcategoryId()
            // Key of the search page depends on the list type
            val type = requireArguments().getType()
            // For example, category 7 with subcategory 3 and any other type gives
            // "FEED_SEARCH_CATEGORY_7_3", while the two business types key only on the category
            // id.
            val searchType = when {
                type == "business_subscriptions" -> "SEARCH_BUSINESS_SUBS_$categoryId"
                type == "business_category" -> "SEARCH_BUSINESS_$categoryId"
                else -> "FEED_SEARCH_CATEGORY_${categoryId}_$subcategoryId"
            }

            childFragmentManager
                .beginTransaction()
                .s(
                    R.id.fragmentContainer,
                    FeedSearchPageFragment.newInstance(
                        searchType,
                        enabled,
                        categoryId,
                        subcategoryId
                    )
                )
                .j()
        }
    }

    /**
     * The line's weightSum is the total and the filled view's weight is the current count, so the
     * filled part is count/total. For example, 2 of 5 fills 40% and shows "2/5".
     */
    private fun observeProgress(
        totalProgress: Int,
        progressDataFlow: Flow<Int>
    ) {
        requireView().findViewById<LotButton>(R.id.done).onClick {
            // The done button looks for a StepsFragment in the parent manager. Without one, the
            // activity is finished; with one, that flow advances to its next step.
            val wlf = parentFragmentManager.fragments.filterIsInstance(StepsFragment::class.java).firstOrNull()
            if (wlf == null) {
                requireActivity().finish()
            } else {
                wlf.goNext()
                // The name of the bottom back-stack entry (index 0) is passed to the following
                // call on the parent fragment manager.
                val entry = parentFragmentManager.getBackStackEntryAt(0)
                parentFragmentManager.Y0(entry.name, 1)
            }
        }

        requireView().findViewById<LotButton>(R.id.done).isVisible = true
        requireView().findViewById<View>(R.id.buttonsScrim).isVisible = true
        val progressLine =
            requireView().findViewById<LinearLayout>(R.id.progressLine)
        // Clipping to the outline keeps the filled view inside the line's background shape.
        progressLine.clipToOutline = true
        progressLine.weightSum = totalProgress.toFloat()

        // Observe progress emitted by Flow
        viewLifecycleOwner.lifecycleScope.j {
            progressDataFlow.n().collect { progressValue ->
                requireView().findViewById<LotButton>(R.id.done).run {
                    // Any count above 0 activates the button and labels it "proceed"; a count of 0
                    // leaves it inactive with "skip".
                    btnActive = (progressValue > 0)
                    requireView().findViewById<LotButton>(R.id.done)
                        .setText(if (btnActive) R.string.proceed else R.string.skip)
                }

                // This is called before the weight and text change, so it captures the line's
                // state from before the update.
                ViewGroupUtils.beginDelayedTransition(progressLine)
                // Update the progress view
                val progress = requireView().findViewById<View>(R.id.progressView)
                (progress.layoutParams as LinearLayout.LayoutParams).weight =
                    progressValue.toFloat()
                // Changing the weight inside layoutParams does not trigger a layout on its own, so
                // a new layout is requested here.
                requireView().findViewById<View>(R.id.progressView).requestLayout()
                // Update the text
                requireView().findViewById<TextView>(R.id.progressText).text =
                    "$progressValue/$totalProgress"
            }
        }
    }

    /**
     * These two overrides hand SearchBaseFragment the views from this layout.
     */
    override fun getProgressBar(): View = requireView().findViewById<ProgressBar>(R.id.search_progress)

    override fun getSearchView(): SearchView = requireView().findViewById(R.id.search_view)
}
