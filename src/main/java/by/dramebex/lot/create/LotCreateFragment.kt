/*
 * Hosts the screen for creating a new lot or editing an existing one, with its description,
 * photos, location, lifetime and category, and submits it through `LotCreateViewModel`. A `lotId`
 * of 0 means create mode, and it changes the toolbar title, exit confirmation, back handling and
 * what happens after submit. All edits go into the view model's `state()` object, which is saved
 * into and restored from the instance state bundle. Photo, location and category pickers are
 * started for a result, and `onActivityResult` routes their replies by request codes 334, 335 and
 * 336. Each `update*` or `show*` method redraws one part of the UI from `state()`, so it must run
 * after that state changes.
 */
package by.dramebex.lot.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.WebActivity
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.bindScroll
import by.dramebex.app.R
import by.dramebex.feed.update.getCategoryId
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.setLotId
import by.dramebex.location.LocationFragment
import by.dramebex.location.getAddressInfo
import by.dramebex.location.location
import by.dramebex.location.toLocation
import by.dramebex.lot.create.categories.CategoriesFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.FeedCategory
import by.dramebex.network.getExceptionHandler
import by.dramebex.settings
import by.dramebex.utils.pickimage.PickImageActivity
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.addOnBackPressedCallback
import bz.cyleria.libs.getAppString
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.hideKeyboard
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.onTextChange
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.showKeyboard
import bz.cyleria.libs.showToastRes
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import com.crashlytics.android.Crashlytics
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

private const val PHOTO_MAX_SIZE = 1024
private const val PHOTO_COUNT = 5

class LotCreateFragment: Fragment(R.layout.fragment_lot_create), View.OnClickListener {

    /**
     * Falls back to 0 when there are no arguments or no lot id in them, which selects create mode
     * everywhere below.
     */
    private val lotId by lazy { arguments?.getLotId() ?: 0L }

    /**
     * Needs non-null arguments, or `!!` throws. The nav args built from them supply the factory
     * key, extras and tag for the view model.
     */
    private val viewModel: LotCreateViewModel by LazyViewModel {
        val navArgs = NavArgs()
        navArgs.extras = arguments!!
        ViewModelProvider(this, ViewModelFactory(navArgs.key, navArgs.extras))
            .getViewModel(LotCreateViewModel::class.java, navArgs.tag)
    }

    /**
     * Uses `requireView()`, so it must first be touched after the view exists. The fragment is
     * passed as the click listener, so taps on image tiles reach `onClick`.
     */
    private val imagesViewHolder: LotImagesHolder by lazy {
        LotImagesHolder(requireView().findViewById<MaterialCardView>(ViewIds.imagesContainer), this)
    }

    /**
     * Holds the running address lookup so `updateLocation` can cancel it before starting a newer
     * one.
     */
    private var updateLocationJob: Job? = null

    companion object Starter {
        fun start(context: Context, analyticsArgument: String?, lotId: Long? = null) {
            context.startActivity(createIntent(context, analyticsArgument, lotId))
        }

        fun startCreate(context: Context, source: String?) = start(context, source)

        fun startEdit(context: Context, source: String?, lotId: Long) = start(context, source, lotId)

        /**
         * A null `lotId` is stored as 0, so the fragment treats it as create mode. It also picks
         * the create title instead of the edit title.
         */
        fun createIntent(context: Context, source: String?, lotId: Long?): Intent {
            return GeneralFragmentActivity.newIntent(
                context,
                LotCreateFragment::class.java,
                context.getString(if (lotId != null) R.string.edit else R.string.lot_create_title),
                Bundle().apply {
                    setLotId(lotId ?: 0L)
                    setSource(source)
                },
                theme = R.style.AppTheme_NoActionBar,
            )
        }
    }

    private fun state() = viewModel.state

    /**
     * Passed as `okCallback` to the validation error dialog, so pressing OK only closes it.
     */
    private object EmptyAction: () -> Unit {
        override fun invoke() {}
    }

    /**
     * Passed to the photo delete dialog as the action that leaves the images unchanged.
     */
    private object DismissAction: () -> Unit {
        override fun invoke() {}
    }

    /**
     * Asks before leaving only in create mode when some input would be lost. For example, one
     * photo, or a 6-character description, shows the confirm dialog, while a 5-character
     * description with no photos just finishes.
     */
    private fun closeScreen() {
        if (lotId == 0L && (state().images.isNotEmpty() || state().description.length > 5)) {
            activity!!.showConfirmExitDialog()
        } else {
            requireActivity().finish()
        }
    }

    private object RulesClickListener: View.OnClickListener {
        override fun onClick(view: View) {
            Analytics.logEvent("Read rules clicked")
            WebActivity.start(view.context, Repository.faqUrl + "#4")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden when the screen opens and resizes the window when it does
        // appear, so the form stays scrollable.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the current draft into the bundle before the superclass saves, so `restoreState`
        // can rebuild it after recreation.
        outState.state = state()
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // toolbar
        view.findViewById<ImageButton>(ViewIds.close).setOnClickListener { closeScreen() }
        view.findViewById<TextView>(ViewIds.toolbarTitle).setText(if (lotId != 0L) R.string.edit else R.string.lot_create_title)
        val scrollView = view.findViewById<NestedScrollView>(ViewIds.scrollView)
        val toolbar = view.findViewById<LinearLayout>(ViewIds.toolbar)
        scrollView.bindScroll(toolbar)

        // restore/load state
        viewModel.restoreState(savedInstanceState?.state)

        // description
        val editDesc = view.findViewById<EditText>(ViewIds.editDesc)
        // Updates the state on every change, which is what `closeScreen` reads to decide whether
        // to confirm.
        editDesc.onTextChange {
            state().description = it
        }

        // geo info
        view.findViewById<LinearLayout>(ViewIds.geoInfoContainer).setOnClickListener {
            Analytics.logEvent("Select lot location clicked")
            startActivityForResult(LocationFragment.createIntent(it.context, LocationFragment.Mode.LOT), 335)
        }

        // rules
        view.findViewById<TextView>(ViewIds.btnRules).setOnClickListener(RulesClickListener)

        // lifetime
        view.findViewById<LinearLayout>(ViewIds.lifetime).setOnClickListener { view ->
            val lifetimes = viewModel.lifetimes()
            // Gives -1 when the current hours match no predefined option.
            val selectedIndex = lifetimes.indexOfFirst { it.code == viewModel.lifetimeHours() }
            view.context.showSelectLotLifetimeDialog(state().isWithCoupon, selectedIndex) {
                viewModel.selectLifetime(it)
                updateLifetime()
            }
        }

        // categories
        view.findViewById<LinearLayout>(ViewIds.categories).setOnClickListener {
            handleCategoryResult()
        }
        launchInFragment {
            // Only selectable categories are kept. `showCategoryName` does nothing until this list
            // is set, so it is called again once the list arrives.
            categories = Repository.getCategories().filter { it.isSelectable }
            showCategoryName()
        }

        // use/restore state or load draft lot
        if (savedInstanceState == null) {
            // Edit mode loads the lot and then fills every view. Create mode opens the category
            // picker right away.
            if (lotId != 0L) {
                launchInFragment {
                    viewModel.loadAsync().await()
                    // update UI
                    editDesc.setText(state().description)
                    updateImages()
                    updateLocation()
                    updateLifetime()
                    showCategoryName()
                }
            } else {
                handleCategoryResult()
            }
            // The promo child fragment is added only on first creation, because the fragment
            // manager restores it after recreation.
            if (settings.isPromoEnabled()) {
                childFragmentManager.commit {
                    add(
                        view.findViewById<FrameLayout>(ViewIds.promoFragmentContainer).id,
                        LotCreatePromoFragment::class.java, arguments, "LotCreatePromoFragment"
                    )
                }
            }
        }

        // update UI
        updateImages()
        updateLocation()
        updateLifetime()
        // Refreshes the lifetime views whenever the save-enabled value changes.
        viewModel.saveEnabledLiveData().observe(viewLifecycleOwner) { updateLifetime() }

        // button done
        val btnDone = view.findViewById<MaterialButton>(ViewIds.btnDone)
        btnDone.setOnClickListener { trySend() }
        // Only in debug mode and only for new lots, a long press fills the form with test data and
        // redraws it.
        if (Repository.debugMode && lotId == 0L) {
            btnDone.setOnLongClickListener {
                launchInFragment(getExceptionHandler()) {
                    viewModel.debugFill(activity!!)
                    // update UI
                    editDesc.setText(state().description)
                    updateImages()
                    updateLocation()
                    updateLifetime()
                    showCategoryName()
                }
                true
            }
        }

        // Back presses are caught only in create mode, so they go through the same exit
        // confirmation as the close button.
        if (lotId == 0L) {
            activity!!.addOnBackPressedCallback(viewLifecycleOwner, true) {
                closeScreen()
            }
        }
    }

    override fun onClick(view: View) {
        // Tiles with no string tag act as "add photo". Tagged tiles carry an image path and ask
        // before removing it.
        val imagePath = view.tag as? String
        if (imagePath == null) {
            Analytics.logEvent("Add photo clicked")
            // Asks only for the free slots. For example, 2 existing images leave 5 - 2 = 3 to
            // pick.
            startActivityForResult(
                PickImageActivity.createIntent(activity!!,
                    PHOTO_MAX_SIZE, PHOTO_COUNT - state().images.size, state().intent),
                334
            )
        } else {
            activity!!.showDialog(R.string.delete_question, null, DismissAction, okCallback = {
                state().images.remove(imagePath)
                updateImages()
            })
        }
    }

    private fun showCategoryName() {
        // Returns early until the category list has been fetched.
        val list = categories ?: return
        val tvCategoryName = requireView().findViewById<TextView>(ViewIds.categoryName)
        // The category is matched by id against `state().deadline`. If nothing matches, the name
        // is cleared.
        val category = list.firstOrNull { it.id == state().deadline }
        tvCategoryName.text = category?.title
    }

    private fun updateImages() {
        imagesViewHolder.bindImages(state().images)
    }

    /**
     * Shows a predefined option's title when the hours match one. Otherwise it builds a name from
     * days and the hours left over. For example, 50 gives "2 days" plus "2 hours", 48 gives only
     * the days part, and 0 gives an empty text.
     */
    private fun updateLifetime() {
        val hours = viewModel.lifetimeHours()
        val lifetimes = viewModel.lifetimes()
        val lifetime = lifetimes.find { it.code == hours }

        requireView().findViewById<TextView>(ViewIds.lifetimeHint).text =
            getString(if (state().isWithCoupon) R.string.lot_lifetime_promo_hint else R.string.lot_lifetime_hint)

        if (lifetime != null) {
            requireView().findViewById<TextView>(ViewIds.lifetimeName).text = lifetime.title
        } else {
            val days = hours / 24
            val daysAsString = if (days != 0)
                resources.getQuantityString(R.plurals.duration_days, days, days) else null
            val hoursAsString = (hours % 24).let {
                if (it != 0) resources.getQuantityString(R.plurals.duration_hours, it, it) else null
            }
            val name = listOfNotNull(daysAsString, hoursAsString).joinToString(" ")
            requireView().findViewById<TextView>(ViewIds.lifetimeName).text = name
        }
    }

    private fun updateLocation() {
        val location = state().location
        if (location == null) {
            // With no location, the prompt is set only in create mode, so an edited lot keeps
            // whatever the view already shows.
            if (lotId == 0L) {
                requireView().findViewById<TextView>(ViewIds.geoInfo).setText(R.string.select_lot_location)
            }
        } else {
            // Cancels an earlier lookup so its late result cannot overwrite the address of a newer
            // location.
            updateLocationJob?.cancel()
            updateLocationJob = launchInFragment {
                val geoInfo = requireView().findViewById<TextView>(ViewIds.geoInfo)
                val address = try {
                    location.getAddressInfo()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                    null
                }
                // Falls back to a generic label when the lookup failed or returned nothing.
                geoInfo.text = address ?: getAppString(R.string.lot_location)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            // After photos are picked, focus moves to the description with the keyboard, but only
            // if it is still empty.
            334 -> {
                viewModel.onImagePicked(resultCode, data)
                updateImages()
                if (requireView().findViewById<EditText>(ViewIds.editDesc).length() == 0) {
                    requireView().findViewById<EditText>(ViewIds.editDesc).showKeyboard()
                }
            }

            335 -> {
                // The picked location is stored in the draft and also written to
                // `settings.lotLocation`.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.location?.let { location ->
                        state().location = location
                        settings.lotLocation = state().location?.toLocation()
                        updateLocation()
                    }
                }
            }

            336 -> handleCategoryResult(resultCode, data)

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The mode depends on the arguments. A null `resultCode` opens the picker, `RESULT_CANCELED`
     * is a dismissed picker, and any other code counts as a selection.
     */
    private fun handleCategoryResult(resultCode: Int? = null, data: Intent? = null) {
        if (resultCode == null) { // open category picker
            startActivityForResult(
                CategoriesFragment.createIntent(
                    activity!!,
                    if (state().isEnabled) -1L else state().deadline
                ), 336
            )
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // When `isEnabled` is set, cancelling the picker closes the whole screen.
            if (state().isEnabled) {
                requireActivity().finish()
            }
        } else { // selected
            // Requires a result intent on selection, or `!!` throws. When `isEnabled` is set, the
            // photo picker opens next.
            state().deadline = data!!.getCategoryId()
            showCategoryName()
            if (state().isEnabled) {
                startActivityForResult(
                    PickImageActivity.createIntent(activity!!, PHOTO_MAX_SIZE, PHOTO_COUNT - state().images.size),
                    334
                )
            }
        }
    }

    private var categories: List<FeedCategory>? = null

    private fun trySend() {
        // A non-null message means validation failed. The rules button is revealed and nothing is
        // submitted.
        val errorMessage = viewModel.errorText()
        if (errorMessage != null) {
            val btnRules = requireView().findViewById<TextView>(ViewIds.btnRules)
            btnRules.setVisibleBy(true)
            activity?.showDialog(message = errorMessage, okCallback = EmptyAction)
            return
        }

        activity?.hideKeyboard()
        activity?.showProgress()
        launchInFragment(getExceptionHandler()) {
            val lot = viewModel.submit()
            if (lotId == 0L) {
                // Each outcome finishes this screen. A forced creation marks `isWhileModeration`.
                // Otherwise the dialog chooses between starting another create screen, just
                // closing when a coupon is used, or opening the new lot's details.
                if (arguments!!.getSource() == "force_create_lot") {
                    settings.isWhileModeration = true
                    requireActivity().finish()
                } else {
                    activity!!.showLotCreatedDialog(lot) { added ->
                        if (added) {
                            Starter.start(requireContext(), "add_more")
                            requireActivity().finish()
                        } else if (state().isWithCoupon) {
                            requireActivity().finish()
                        } else {
                            openLotDetail(lot.id)
                        }
                    }
                }
            } else {
                showToastRes(R.string.done)
                activity?.finish()
            }
        }.invokeOnCompletion {
            launchInFragment {
                activity?.hideProgress()
            }
        }
    }

    private fun openLotDetail(lotId: Long) {
        // Opens the lot's details and then removes this screen from the back stack.
        activity!!.startWithNavigationPoint(LotDetailActivity.createIntent(activity!!, lotId))
        activity!!.finish()
    }
}
