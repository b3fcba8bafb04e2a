/*
 * Shows one user's stories as a full-screen page that plays each story for 15 seconds and then
 * moves to the next. UserStoriesFragment hosts an inner ViewPager2 of StoryFragment pages and a
 * progress bar. A shared UserStoriesViewModel supplies the users, the window insets, the paused
 * flag and the index of the user currently on screen. A change to that index starts or stops each
 * user's playback coroutine. Taps on the touch area step between stories or users, and a downward
 * drag fades the screen and closes it. Each StoryFragment looks up its story by ids and wires its
 * action, menu and diagram buttons.
 */
package by.dramebex.stories

import android.animation.Animator
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import bz.cyleria.libs.ui.CircleImageView
import by.dramebex.app.R
import by.dramebex.models.Story
import by.dramebex.models.UserStories
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.stories.create.StoryCreateFragment
import by.dramebex.ui.ConfirmDialog
import by.dramebex.ui.PagerItemsAdapter
import by.dramebex.ui.lotview.LotButton
import by.dramebex.ui.scale
import e4.UserStoriesViewModel
import e4.getStoryId
import e4.putStoryId
import e4.showDiagram
import e4.showMenu
import h4.openLink
import i3.isFullyVisible
import j2.getUserId
import j2.putUserId
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import m4.animateDimAlpha
import m4.load
import m4.setDimAlpha
import o3.StoriesPagerAdapter
import r4.ArgsHolder
import r4.SavedArgs
import r4.ViewModelFactory
import r4.bundleOf
import r4.dp
import r4.dpF
import r4.isDisplayed
import r4.launchCoroutine
import r4.setOptionalText
import r4.setVisible
import r4.string
import y1.AppLinks
import y1.Settings
import y1.UserSession
import y1.ViewIds
import a3.setDebouncedClick

class UserStoriesFragment : Fragment(R.layout.fragment_user_stories) {
    companion object {
        fun newInstance(userId: Long): Fragment = UserStoriesFragment().apply {
            arguments = bundleOf { putUserId(userId) }
        }
    }

    /**
     * Requested through a ViewModelProvider bound to the activity rather than this fragment, so
     * the user list and paused flag follow the activity.
     */
    private val viewModel: UserStoriesViewModel by lazy {
        ArgsHolder().let { holder ->
            ViewModelFactory.create(
                ViewModelProvider(requireActivity(), SavedArgs(holder.userId, holder.bundle)),
                UserStoriesViewModel::class.java, holder.key
            )
        }
    }

    private val userId: Long by lazy { requireArguments().getUserId() }
    /**
     * The view model's users must contain userId: otherwise this is -1 and the user lookup below
     * throws.
     */
    private val userIndex: Int by lazy { viewModel.users.indexOfFirst { it.userId == userId } }
    private val user: UserStories by lazy { viewModel.users[userIndex] }
    /**
     * This is the activity's pager of users, not the inner stories pager; setPlaying and skipBy
     * shadow the name with the inner one.
     */
    private val pager: ViewPager2 by lazy { requireActivity().findViewById(ViewIds.usersPager) }

    /**
     * Milliseconds of unpaused playback on the current story; the playback loop and onPageSelected
     * reset it to zero.
     */
    private var startTime = 0L
    private var progressJob: Job? = null
    /**
     * Last page whose view was saved and tracked, so each visit to a page is recorded once.
     */
    private var currentPage = -1

    /**
     * Pushes the header below the status bar with 8dp to spare, and keeps the bottom 64dp above
     * the navigation inset out of the tap area.
     */
    private fun applyInsets(insets: WindowInsets) {
        val header = requireView().findViewById<LinearLayout>(ViewIds.header)
        (header.layoutParams as ViewGroup.MarginLayoutParams).topMargin = insets.systemWindowInsetTop + dp(8)
        header.requestLayout()
        (requireView().findViewById<View>(ViewIds.touchArea).layoutParams as ViewGroup.MarginLayoutParams)
            .bottomMargin = insets.systemWindowInsetBottom + dp(64)
    }

    /**
     * Plays only while this fragment's user is the current one; otherwise it stops and snaps the
     * bar to the whole current page, dropping any partial fill.
     */
    private fun updateProgress(current: Int?) {
        setPlaying(current == userIndex)
        if (current != userIndex) requireView().findViewById<StoriesProgress>(ViewIds.storiesProgress)
            .setProgress(requireView().findViewById<ViewPager2>(ViewIds.storiesPager).currentItem * 1f)
    }

    private fun setPlaying(isPlaying: Boolean) {
        if (!isPlaying) {
            progressJob?.cancel()
            return
        }
        // An extra currentUser emission must not start a second loop while one already runs.
        if (progressJob?.isActive == true) return
        startTime = 0L

        val pager = requireView().findViewById<ViewPager2>(ViewIds.storiesPager)
        // The page count is taken once, when playback starts.
        val pages = pager.adapter!!.itemCount
        // The child launch below is cancelled together with this job.
        progressJob = lifecycleScope.launchWhenResumed {
            // advances the playback time every 50 ms unless paused
            launch {
                while (isActive) {
                    delay(50L)
                    if (!viewModel.isPaused) startTime += 50
                }
            }
            while (isActive) {
                delay(50L)
                val pageStart = pager.currentItem
                // For example page 2 with startTime 7500 gives 2 + 7500/15000 = 2.5, so the bar is
                // half through the third story.
                val progress = pageStart + (startTime * 1f / 15000L)
                if (progress >= pageStart + 1) {
                    // After the last story the user is marked viewed and the next user is
                    // selected, which ends this loop.
                    if (pageStart == pages - 1) {
                        Settings.markUserViewed(user.userId)
                        viewModel.currentUser.value = userIndex + 1
                        cancel()
                        return@launchWhenResumed
                    } else {
                        startTime = 0L
                        // The page change also fires onPageSelected, which resets the timer and
                        // the bar.
                        pager.setCurrentItem(pager.currentItem + 1)
                    }
                } else {
                    // The fraction exceeds 0.001 only after at least one unpaused 50 ms tick
                    // (50/15000 ≈ 0.0033), so a page that is never played is not saved or tracked.
                    if (currentPage != pageStart && progress % 1 > 0.001f) {
                        currentPage = pageStart
                        user.stories[pageStart].let {
                            Settings.saveStoryProgress(user.userId, it)
                            StoryAnalytics.trackView(it.id)
                        }
                    }
                    requireView().findViewById<StoriesProgress>(ViewIds.storiesProgress).setProgress(progress)
                }
            }
        }
    }

    /**
     * Moving past the first story selects the previous user, and moving past the last selects the
     * next user after marking this one viewed.
     */
    private fun skipBy(value: Int) {
        val pager = requireView().findViewById<ViewPager2>(ViewIds.storiesPager)
        val pageIndex = pager.currentItem
        val targetIndex = pageIndex + value
        if (targetIndex < 0) {
            viewModel.currentUser.value = userIndex - 1
        } else if (targetIndex >= pager.adapter!!.itemCount) {
            Settings.markUserViewed(user.userId)
            viewModel.currentUser.value = userIndex + 1
        } else {
            pager.setCurrentItem(targetIndex)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // tag holds this user's index
        view.tag = userIndex

        // Debounced, so a quick double tap triggers one back press.
        requireView().findViewById<ImageButton>(ViewIds.close).setDebouncedClick {
            activity?.onBackPressed()
        }
        requireView().findViewById<CircleImageView>(ViewIds.avatar).let {
            it.load(user.image, it.maxWidth)
        }
        val isYourStory = user.userId == UserSession.get().currentUserId()
        requireView().findViewById<TextView>(ViewIds.title).text =
            if (isYourStory) string(R.string.story_your) else user.title
        requireView().findViewById<ImageView>(ViewIds.plus).setVisible(isYourStory)
        requireView().findViewById<LinearLayout>(ViewIds.userContainer)
            .setDebouncedClick {
                when {
                    isYourStory -> StoryCreateFragment.start(requireActivity())
                    else -> AnotherProfileActivity.start(it.context, user.userId)
                }
            }
        // The bar gets one segment per story, and its progress value is a page index plus a
        // fraction.
        requireView().findViewById<StoriesProgress>(ViewIds.storiesProgress).setCount(user.stories.size)
        user.stories.map { story ->
            PagerItemsAdapter.Item(story.id.toString()) {
                StoryFragment.newInstance(user.userId, story.id)
            }
        }.let { items ->
            requireView().findViewById<ViewPager2>(ViewIds.storiesPager).apply {
                // Swipes are off, so only the timer and taps change stories.
                isUserInputEnabled = false
                offscreenPageLimit = 1
                adapter = StoriesPagerAdapter(this@UserStoriesFragment, items)
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // Any page change restarts the 15-second timer from zero.
                        startTime = 0L
                        requireView().findViewById<StoriesProgress>(ViewIds.storiesProgress)
                            .setProgress(position * 1f)
                    }
                })

                // Only on a first creation; after recreation the pager keeps its own position.
                // With no stored id (0) the first unviewed story is chosen; otherwise the first
                // story whose id is at least the stored one.
                if (savedInstanceState == null) {
                    Settings.getLastViewedStoryId(user.userId).let { viewedId ->
                        user.stories.indexOfFirst { if (viewedId == 0L) !it.viewed else it.id >= viewedId }
                    }.let {
                        setCurrentItem(it, false)
                    }
                }
            }
        }

        viewModel.insets.observe(viewLifecycleOwner) { applyInsets(it) }
        // Each change of current user starts or stops this fragment's playback through
        // updateProgress.
        viewModel.currentUser.observe(viewLifecycleOwner) { updateProgress(it) }

        // coords for swipe
        val storiesArea = requireView().findViewById<View>(ViewIds.touchArea)
        // Drags shorter than 16dp are ignored, and the drag distance past that point is measured
        // in units of 100dp.
        val threshold = 16.dpF()
        val start = threshold
        val end = 100.dpF()

        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent) = true
            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val total = e2.rawY - e1.rawY
                // swipe down drags the view and closes the screen once dragged far enough
                if (total > threshold) {
                    // The users pager stops taking input during the drag so a vertical drag is not
                    // also read as a horizontal swipe between users.
                    pager.isUserInputEnabled = false
                    // For example a 66dp drag gives per = 0.5, translation 50dp and alpha 0.9.
                    // Past 116dp per exceeds 1, alpha is below 0.8 and the screen closes.
                    val per = (total - start) / end
                    view.translationY = total - start
                    val alp = 1f - per / 5
                    view.alpha = alp
                    view.setDimAlpha(alp)
                    if (per > 1) {
                        // Removing the listener stops further drag handling while the slide-out
                        // runs.
                        storiesArea.setOnTouchListener(null)
                        view.animate().translationY(view.height.toFloat()).setInterpolator(LinearInterpolator())
                            .duration = 200L
                        requireActivity().finishAfterTransition()
                    }
                }
                // Only downward movement is consumed.
                return total > 0
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The left half of the area goes back one story, the right half forward.
                skipBy(if (e.x < storiesArea.width / 2) -1 else +1)
                return true
            }
        }.let { listener ->
            GestureDetectorCompat(requireContext(), listener).let { gestureDetector ->
                storiesArea.setOnTouchListener { _, e ->
                    if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                        // When the finger lifts or the gesture is cancelled, the users pager is
                        // re-enabled and the view springs back to full opacity.
                        pager.isUserInputEnabled = true
                        view.animate().translationY(0f).alpha(1f).animateDimAlpha(1f)
                    }
                    return@setOnTouchListener gestureDetector.onTouchEvent(e)
                }
            }
        }
    }

    /**
     * One story page. It finds its Story through the shared view model by user id and story id,
     * and first throws if either id is missing from the list.
     */
    class StoryFragment : Fragment(R.layout.fragment_story) {
        companion object {
            fun newInstance(userId: Long, storyId: Long): Fragment = StoryFragment().apply {
                arguments = bundleOf { putUserId(userId); putStoryId(storyId) }
            }
        }

        private val viewModel: UserStoriesViewModel by lazy {
            ArgsHolder().let { holder ->
                ViewModelFactory.create(
                    ViewModelProvider(requireActivity(), SavedArgs(holder.userId, holder.bundle)),
                    UserStoriesViewModel::class.java, holder.key
                )
            }
        }

        private val userId: Long by lazy { requireArguments().getUserId() }
        private val storyId: Long by lazy { requireArguments().getStoryId() }
        private val story: Story by lazy {
            viewModel.users.first { it.userId == userId }.stories.first { it.id == storyId }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val storyImage = requireView().findViewById<ImageView>(ViewIds.image)
            storyImage.load(story.data, height = 1920, placeholder = null)
            val actionButton = requireView().findViewById<LotButton>(ViewIds.button).apply {
                // Button text is passed only when the story has a non-blank action; otherwise null
                // is passed.
                setOptionalText(story.button.takeUnless { story.action.isNullOrBlank() })
                setDebouncedClick {
                    StoryAnalytics.trackAction(storyId)
                    requireActivity().openLink(story.action!!, source = "story")
                }
            }
            val isYourStory = userId == UserSession.get().currentUserId()
            val menu = requireView().findViewById<LotButton>(ViewIds.moreBtn).apply {
                setVisible(isYourStory)
            }
            val diagram = requireView().findViewById<LotButton>(ViewIds.diagramBtn).apply {
                setVisible(isYourStory || AppLinks.isDiagramAvailable())
            }
            if (isYourStory) {
                menu.setColored(true)
                menu.setPromo(true)
                // The parent's playback is cancelled so the story stays put while the menu is
                // open. The cast requires this fragment to be hosted by a UserStoriesFragment.
                menu.setDebouncedClick {
                    (parentFragment as UserStoriesFragment).let { parent ->
                        parent.progressJob?.cancel()
                        showMenu(it, ::onMenuClick)
                    }
                }
            }
            // The action button pulses only for other users' stories when no diagram is available;
            // every other case gets the diagram button wired instead.
            if (!isYourStory && !AppLinks.isDiagramAvailable()) {
                // pulses the action button after it has stayed fully visible for a while
                if (actionButton.isDisplayed()) launchCoroutine {
                    var scaleAnimator: Animator? = null
                    var visibleTimer = 0L
                    while (isActive) {
                        delay(500L)
                        // Visibility is checked every 500 ms; three fully visible checks in a row
                        // reach 1500 ms and start one scale-up. Any check that is not fully
                        // visible resets the count, cancels the pulse and restores the button.
                        visibleTimer = if (actionButton.isFullyVisible()) visibleTimer + 500 else 0
                        if (visibleTimer >= 1500 && scaleAnimator == null)
                            scaleAnimator = actionButton.scale(1.1f).also { it.start() }
                        else if (visibleTimer == 0L) {
                            scaleAnimator?.cancel()
                            actionButton.animate().animateDimAlpha(1f)
                            scaleAnimator = null
                        }
                    }
                }
            } else {
                // The diagram data is fetched once per view creation and reused on each click.
                val diagramModel = viewModel.diagram(story.id)
                diagram.setColored(true)
                diagram.setPromo(true)
                diagram.setDebouncedClick {
                    (parentFragment as UserStoriesFragment).let { parent ->
                        parent.progressJob?.cancel()
                        showDiagram(it, story, diagramModel)
                    }
                }
            }

            viewModel.insets.observe(viewLifecycleOwner) { applyInsets(it) }
        }

        private fun onMenuClick(it: View) {
            when (it.id) {
                // Edit opens story creation with this story. Delete asks for confirmation first,
                // and only the positive button dismisses the dialog and deletes through the view
                // model.
                R.id.popupEdit -> StoryCreateFragment.start(requireActivity(), story)
                R.id.popupDelete -> {
                    val dialogContext = requireView().findViewById<LotButton>(ViewIds.diagramBtn).context
                    ConfirmDialog.show(
                        dialogContext, R.string.story_delete_dialog_title, R.string.story_delete_dialog_message,
                        R.drawable.cancel, R.string.yes,
                        { dialog -> dialog.dismiss(); viewModel.delete(requireActivity(), story) },
                        negativeText = android.R.string.cancel, onNegative = { dialog -> dialog.dismiss() },
                        cancelable = true, cancelOnTouchOutside = true
                    )
                }
            }
        }

        /**
         * Keeps the bottom panel clear of the navigation bar and side insets.
         */
        private fun applyInsets(insets: WindowInsets) {
            val bottomPanel = requireView().findViewById<LinearLayout>(ViewIds.bottomPanel)
            (bottomPanel.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = insets.systemWindowInsetBottom
                leftMargin = insets.systemWindowInsetLeft
                rightMargin = insets.systemWindowInsetRight
            }
            bottomPanel.requestLayout()
        }
    }
}
