/*
 * Shows users' stories as a horizontally paged screen, with one ViewPager2 page per user, each
 * built as a UserStoriesFragment. The current page index lives in an activity-scoped
 * StoriesViewModel. Swipes write the index into it, and its observer scrolls the pager or closes
 * the activity when the index leaves the list. Touch down/up events from the host activity and the
 * window insets are also pushed into that view model. start puts the list in the user session and
 * the first page index in the fragment arguments, then launches GeneralFragmentActivity.
 */
package by.dramebex.stories

import adapters.StoriesPagerAdapter
import android.app.Activity
import android.app.ActivityOptions
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.models.UserStories
import by.dramebex.ui.PagerItemsAdapter
import core.ViewIds
import core.getUserSession
import storiesui.PageTransformer
import storiesui.StoriesViewModel
import storiesui.getStoriesPage
import storiesui.putStoriesPage
import utils.ArgsHolder
import utils.ViewModelFactory
import utils.ViewModelLazy
import utils.applyInsets
import utils.bundleOf
import utils.getViewModel

class StoriesMainFragment : Fragment(R.layout.fragment_stories) {

    // Shared with the hosting activity
    private val viewModel: StoriesViewModel by ViewModelLazy {
        val args = ArgsHolder()
        val owner = requireActivity()
        val id = args.id
        val bundle = args.bundle
        val key = args.key
        getViewModel(ViewModelProvider(owner, ViewModelFactory(id, bundle)), StoriesViewModel::class.java, key)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each page is keyed by the userId string, and its fragment is created only when the
        // adapter invokes the lambda.
        val items = viewModel.stories.map {
            PagerItemsAdapter.Item(it.userId.toString()) { UserStoriesFragment[it.userId] }
        }
        val adapter = StoriesPagerAdapter(this, items)

        view.findViewById<ViewPager2>(ViewIds.pager).apply {
            // Keeps one neighbouring page alive on each side of the current one.
            offscreenPageLimit = 1
            this.adapter = adapter
            setPageTransformer(PageTransformer())
        }

        // Only on first creation; after recreation the view model already holds the page, and
        // reapplying the arguments would undo the user's position.
        if (savedInstanceState == null) {
            viewModel.page.value = requireArguments().getStoriesPage()
        }

        view.findViewById<FrameLayout>(ViewIds.root).applyInsets(true) { insets ->
            viewModel.insets.value = insets
            insets
        }

        // The initial page is shown without scroll animation
        var first = true
        viewModel.page.observe(viewLifecycleOwner) {
            // Any index outside the list closes the screen, e.g. with 3 items a page of 3 or -1
            // finishes; with an empty list every page does.
            if (it >= items.size || it < 0) requireActivity().finish()
            else {
                // The first emission jumps without animation; later ones scroll smoothly.
                view.findViewById<ViewPager2>(ViewIds.pager).setCurrentItem(it, !first)
                first = false
            }
        }

        (activity as GeneralFragmentActivity).setTouchListener {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> viewModel.setTouching(true)
                // CANCEL is treated like UP so the touching flag is not left on; other actions are
                // ignored.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewModel.setTouching(false)
            }
        }

        view.findViewById<ViewPager2>(ViewIds.pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {

                // Swipes feed back through the page observer above, keeping the view model and
                // pager in step.
                viewModel.page.value = position

            }
        })
    }

    companion object {
        fun start(context: Activity, stories: List<UserStories>, page: Int) {
            val bundle = bundleOf { putStoriesPage(page) }
            val userSession = getUserSession()
            // The list travels through the user session rather than the intent bundle.
            userSession.setStories(stories.toTypedArray())

            context.startActivity(GeneralFragmentActivity.createIntent(context, StoriesMainFragment::class.java, args = bundle, style = R.style.StoriesActivity), ActivityOptions.makeSceneTransitionAnimation(context).toBundle())
        }
    }
}
