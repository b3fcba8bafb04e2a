/*
 * Runs the screen that creates a new story or edits an existing one, inside a generic fragment
 * activity. The story id in the arguments picks the title, and a view model built from those
 * arguments holds the draft. Each draft it publishes fills the image, distance and lifetime rows.
 * Results from the image, place and publish-time pickers are passed into the view model. The
 * distance and lifetime dialogs write into viewModel.story directly and then refresh their own row
 * text, while the companion's entry point opens the screen only for subscribed users.
 */
package by.dramebex.stories.create

import a3.onDebouncedClick
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.location.LocationFragment
import by.dramebex.models.Story
import by.dramebex.ui.Tooltip
import c3.distanceOptions
import c3.formatLifetime
import c3.showDistanceDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import d3.PickImageContract
import d3.PickLocationContract
import e4.SubscriptionDialog
import e4.getStoryId
import e4.putStory
import e4.putStoryId
import f4.PublishTimeContract
import f4.StoryCreateController
import f4.StoryCreateViewModel
import f4.StoryDraft
import f4.showLifetimeDialog
import kotlinx.coroutines.Job
import m4.attachToolbar
import m4.loadImage
import r4.ArgsHolder
import r4.SimpleLazy
import r4.ViewModelFactory
import r4.bundleOf
import r4.dp
import r4.getViewModel
import r4.launchScoped
import r4.resString
import r4.setVisible
import v2.toLocation
import y1.UserSession
import y1.ViewIds

class StoryCreateFragment : Fragment(R.layout.fragment_story_create) {

    /**
     * requireArguments throws if the fragment has no arguments; createIntent always puts an id,
     * using 0 for a new story.
     */
    private val storyIdLazy = lazy { requireArguments().getStoryId() }
    private val storyId get() = storyIdLazy.value
    /**
     * Built on first access from values ArgsHolder reads out of the arguments: id and bundle go to
     * the factory, and name is the key passed to getViewModel.
     */
    private val viewModelLazy = SimpleLazy<StoryCreateViewModel> {
        val args = ArgsHolder().apply { read(requireArguments()) }
        ViewModelProvider(this, ViewModelFactory(args.id, args.bundle))
            .getViewModel(StoryCreateViewModel::class.java, args.name)
    }
    private val viewModel: StoryCreateViewModel by viewModelLazy

    /**
     * The launchers are property initializers because they must be registered before the fragment
     * starts. A null result or an empty uri list changes nothing, and only the first uri is used.
     */
    private val imageLauncher = registerForActivityResult(PickImageContract()) { result ->
        result?.uris?.getOrNull(0)?.let { viewModel.setImage(it) }
    }

    private val locationLauncher = registerForActivityResult(PickLocationContract()) { result ->
        viewModel.setLocation(result ?: return@registerForActivityResult)
        UserSession.get().setLocation(viewModel.story.latLng?.toLocation())
    }

    private val timeLauncher = registerForActivityResult(PublishTimeContract()) { publishTime: Long? ->
        viewModel.setTime(publishTime ?: return@registerForActivityResult)
    }

    /**
     * Created anew on each onViewCreated and tied to viewLifecycleOwner.
     */
    private var controller: StoryCreateController? = null
    /**
     * Collector that mirrors distanceText into the distance row while the draft distance is 0.
     */
    private var distanceJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.screenTitle).text =
            if (storyId == 0L) getString(R.string.story_add_title) else resString(R.string.edit)
        view.findViewById<ImageButton>(ViewIds.close)
            .onDebouncedClick { finishActivity() }
        // save receives the activity rather than the fragment.
        view.findViewById<MaterialButton>(ViewIds.btnDone)
            .onDebouncedClick { viewModel.save(requireActivity()) }
        view.findViewById<NestedScrollView>(ViewIds.scrollView)
            .attachToolbar(view.findViewById<LinearLayout>(ViewIds.toolbar))
        view.findViewById<MaterialCardView>(ViewIds.addImage)
            .onDebouncedClick {
                // 0.5625 is a 9:16 portrait frame
                imageLauncher.launch(
                    PickImageContract.Input(
                        aspectRatio = 0.5625f,
                        maxSize = 1920
                    )
                )
            }
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and every
        // new draft re-binds the rows.
        viewModel.storyData.observe(viewLifecycleOwner) { bindStory(it) }
        // The controller gets timeLauncher so that publish-time picking goes back through
        // timeLauncher's callback into setTime.
        controller = StoryCreateController(viewLifecycleOwner, viewModel, view, timeLauncher)
        view.findViewById<ImageButton>(ViewIds.displaySettingsInfo)
            .onDebouncedClick {
                Tooltip.show(
                    view = it,
                    title = resString(R.string.story_display_settings_info_hint),
                    paddingHorizontal = 8.dp
                )
            }
        // The place, distance and lifetime rows share one row layout with rowTitle, info and
        // rowValue children, and the info button is hidden in each.
        view.findViewById<View>(ViewIds.geo).apply {
            findViewById<TextView>(ViewIds.rowTitle).setText(R.string.story_display_place)
            findViewById<ImageButton>(ViewIds.info).setVisible(false)
            onDebouncedClick {
                locationLauncher.launch(LocationFragment.Mode.LOT)
            }
            launchScoped {
                val textView = findViewById<TextView>(ViewIds.rowValue)
                // Each place text emitted replaces the row value until the scope ends.
                viewModel.placeText.collect { textView.text = it }
            }
        }
        view.findViewById<View>(ViewIds.distance).apply {
            findViewById<TextView>(ViewIds.rowTitle).setText(R.string.story_display_geo)
            findViewById<ImageButton>(ViewIds.info).setVisible(false)
            onDebouncedClick {
                // The current text is read by casting distanceText.value to String. The chosen
                // distance is assigned to the draft without going through a view model setter, so
                // updateDistance has to refresh the row itself.
                showDistanceDialog(
                    requireActivity(),
                    viewModel.story.distance,
                    viewModel.distanceText.value as String
                ) { distance ->
                    viewModel.story.distance = distance
                    updateDistance(distance)
                }
            }
        }
        view.findViewById<View>(ViewIds.lifetime).apply {
            findViewById<TextView>(ViewIds.rowTitle).setText(R.string.story_lifetime)
            findViewById<ImageButton>(ViewIds.info).setVisible(false)
            onDebouncedClick {
                // As with distance, the chosen lifetime is written into the draft and the row text
                // is set by hand.
                showLifetimeDialog(requireActivity(), viewModel.story) { lifetime ->
                    viewModel.story.lifetime = lifetime
                    findViewById<TextView>(ViewIds.rowValue).text = formatLifetime(lifetime)
                }
            }
        }
    }

    private fun bindStory(story: StoryDraft) {
        // A null or blank url leaves whatever image is already shown.
        story.imageUrl?.takeUnless { it.isBlank() }?.let {
            requireView().findViewById<ImageView>(ViewIds.image).loadImage(it, placeholder = null)
        }
        updateDistance(story.distance)
        requireView().findViewById<View>(ViewIds.lifetime).findViewById<TextView>(ViewIds.rowValue).text =
            formatLifetime(story.lifetime)
    }

    // A distance of 0 shows the text supplied by the view model instead of a fixed value
    private fun updateDistance(value: Int) {
        // A value found in distanceOptions shows that option's title; otherwise, for example 7,
        // the row reads "7" followed by the km string. The collector is cancelled first so it
        // cannot overwrite this text.
        if (value != 0) {
            distanceJob?.cancel()
            requireView().findViewById<View>(ViewIds.distance).findViewById<TextView>(ViewIds.rowValue).text =
                distanceOptions().firstOrNull { it.value == value }?.title
                    ?: "$value ${resString(R.string.measure_km)}"
        } else {
            // The isActive check keeps a single collector alive when 0 is applied again.
            if (distanceJob?.isActive != true) {
                distanceJob = launchScoped {
                    viewModel.distanceText.collect {
                        requireView().findViewById<View>(ViewIds.distance)
                            .findViewById<TextView>(ViewIds.rowValue).text =
                            it
                    }
                }
            }
        }

    }

    private fun finishActivity() {
        requireActivity().finish()
    }

    companion object {

        fun createIntent(context: Context, story: Story?): Intent {
            return GeneralFragmentActivity.newIntent(
                context,
                StoryCreateFragment::class.java,
                arguments = bundleOf {
                    // A null story gets id 0, which the screen treats as a new story.
                    putStoryId(story?.id ?: 0L)
                    putStory(story)
                },
                themeResId = R.style.AppTheme_NoActionBar_StatusAsToolbar
            )
        }

        fun startIfSubscribed(from: FragmentActivity, story: Story? = null) {
            // A missing profile or a subscriptionType of 0 or below shows the subscription dialog
            // instead of opening the screen.
            if ((UserSession.get().currentProfile()?.subscriptionType ?: 0) > 0) {
                from.startActivity(createIntent(from, story))
            } else {
                SubscriptionDialog.show(from)
            }
        }
    }
}
