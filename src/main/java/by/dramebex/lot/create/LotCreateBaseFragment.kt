/*
 * Base screen for creating or editing a lot; subclasses supply the content layout, the tags view
 * and the action button. The view model is set up from saved state and arguments, and it owns a
 * mutable state object. The fragment writes to that state directly from the tags view and the
 * pickers, and redraws the tags and title whenever the view model's LiveData emits. Sending goes
 * through trySend, which first handles any send error from the view model. A lot id of 0 marks a
 * new lot, which changes the close confirmation, the back handling and what happens after sending.
 */
package by.dramebex.lot.create

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import a3.clickDebounce
import by.dramebex.app.R
import by.dramebex.feed.settings.filter.FilterCategoriesFragment
import by.dramebex.location.LocationFragment
import by.dramebex.lot.create.categories.selectlot.SelectLotFragment
import by.dramebex.lot.create.promo.LotCreatePromoFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.ui.tags.TagsView
import c3.LotCreateViewModel
import c3.askCommunication
import c3.confirmClose
import c3.flag
import c3.hideKeyboard
import c3.imageSubtitle
import c3.imageTitle
import c3.isService
import c3.isStory
import c3.origin
import c3.restore
import c3.save
import c3.showLotCreated
import c3.source
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import d3.AddTagContract
import d3.LocationContract
import d3.ImageContract
import h2.longSet
import j2.AppLinksHelper
import j2.getLotId
import k3.ServerClock
import k3.TimeProvider
import m4.Analytics
import r4.Lazy as LazyViewModel
import r4.bindBack
import r4.findParent
import r4.launch
import r4.observeNonNull
import r4.setVisible
import r4.showMessage
import r4.showToast
import s4.KeyboardUtils
import v2.toPoint
import y1.ViewIds
import y1.UserSession
import y1.AppLinks.Links
import z1.startActivitySafely
import kotlinx.coroutines.withContext

abstract class LotCreateBaseFragment : Fragment(R.layout.fragment_lot_create_base) {

    /**
     * Views found by id, kept until onDestroyView so lookups skip findViewById on later calls.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val viewModel = LazyViewModel(ViewModelFactory(this, this))

    /**
     * Read once. With no arguments or no id it gives 0, which the rest of the class treats as a
     * new lot.
     */
    private val lotIdLazy = lazy { arguments?.getLotId() ?: 0L }

    /**
     * Registered as field initializers because the Activity Result API requires registration
     * before the fragment is created; each result is passed to its handler below.
     */
    private val tagLauncher = registerForActivityResult(AddTagContract()) { onTagAdded(it) }
    private val locationLauncher = registerForActivityResult(LocationContract()) { onLocationPicked(it) }
    private val imageLauncher = registerForActivityResult(ImageContract()) { onImageResult(it) }

    protected fun getLotId(): Long = lotIdLazy.value
    protected fun getState(): LotCreateState = getViewModel().getState()
    protected fun getViewModel(): LotCreateViewModel = viewModel.value as LotCreateViewModel
    protected abstract fun getStubLayoutRes(): Int
    protected abstract fun getTagsView(): TagsView
    protected abstract fun getActionButton(): TextView
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops a recreated view from getting views that belong to the destroyed
        // hierarchy.
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    @Suppress("UNCHECKED_CAST")
    open fun <T : View> findCachedView(id: Int): T {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resize the window for the keyboard and start with it hidden; this is skipped if there is
        // no activity yet.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved before super, and read back by restore() when the view model is initialised in
        // onViewCreated.
        outState.save(getState())
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findCachedView<ImageButton>(ViewIds.close).clickDebounce {
            tryClose()
        }

        findCachedView<ViewStub>(ViewIds.contentStub).run {
            // The layout must be set before inflate(); subclass views exist only after this, so
            // later lookups of them depend on this order.
            layoutResource = getStubLayoutRes()
            inflate()
        }

        // Restored state is null on first creation. The promo flag is true only when the class is
        // exactly LotCreatePromoFragment, and source falls back to "karma".
        getViewModel().init(savedInstanceState?.restore(), this::class.java == LotCreatePromoFragment::class.java, requireArguments().source() ?: "karma", requireArguments().flag())

        // For post-again, the action button stays in layout but is hidden, and the extra button
        // forwards its click to it, so both go through trySend.
        if (getState().postAgain) {
            getActionButton().isInvisible = true
            findCachedView<View>(ViewIds.buttonScrim).isVisible = true
            findCachedView<MaterialButton>(ViewIds.buttonPostAgain).isVisible = true
            findCachedView<MaterialButton>(ViewIds.buttonPostAgain).clickDebounce { getActionButton().performClick() }
        } else if (getState().isCreate) {
            getActionButton().text = getString(R.string.add)
        } else {
            getActionButton().text = getString(R.string.save)
        }

        // A long press on the action button of a new lot takes the hidden send path
        if (Links.isEnabled && getLotId() == 0L) {
            getActionButton().setOnLongClickListener {
                launch(ServerClock.io()) {
                    getViewModel().sendHidden(requireActivity())
                }
                true
            }
        }

        getActionButton().clickDebounce {
            trySend()
        }

        // Only new lots route back presses through tryClose; edits keep the default back
        // behaviour.
        if (getLotId() == 0L) {
            requireActivity().bindBack(viewLifecycleOwner, true) {
                tryClose()
            }
        }

        getTagsView().setMaxCount(5)
        getTagsView().setChangeListener {
            // Each change replaces the whole tag array; null becomes empty.
            getState().tags = it?.toTypedArray() ?: emptyArray()
        }
        getTagsView().setRemoveTagListener {
            Analytics.track("Remove Lot Tag Clicked", mapOf("tag" to it))
            getState().tagsRemoved += 1
        }
        getTagsView().setCreateClickListener {
            activity?.hideKeyboard()
            tagLauncher.launch(Unit)
        }

        // The picker opens automatically only on first creation, so a recreated fragment does not
        // open it again.
        if (savedInstanceState == null && getState().isCreate && getState().whitingAutoPickImage) {
            pickImage(null)
        }

        getViewModel().stateLiveData().observeNonNull(viewLifecycleOwner) {
            // The flag skips hiding the keyboard for one emission only, because it is reset right
            // after.
            if (!getState().ignoreKeyboard) {
                activity?.hideKeyboard()
            }
            getState().ignoreKeyboard = false

            updateTagsView()
            updateTitle()
        }

        setFragmentResultListener("REQUEST_CATEGORIES") { _, bundle ->
            getViewModel().setCategories(bundle.longSet()!!.first())
        }
    }

    private fun onImageResult(data: ImageContract.Result) {
        getViewModel().setImage(data)
    }

    private fun onLocationPicked(location: LatLng?) {
        // A null result means nothing was picked, so state and session stay unchanged.
        location ?: return

        getViewModel().setLocation(location)

        // The session gets the location as stored in state after setLocation, not the raw LatLng.
        UserSession.get().setLocation(getState().location?.toPoint())
    }

    fun pickImage(anchor: View?) {
        // A null anchor means the call came from code, such as the auto-pick above, so hiding the
        // keyboard and the analytics event are skipped.
        if (anchor != null) {
            requireActivity().hideKeyboard()

            Analytics.event("Add photo clicked")
        }

        imageLauncher.launch(ImageContract.Request(
            title = getState().imageTitle,
            count = 5 - getState().images.size,
            auth = getState().requestImageIntent,
            subtitle = getState().imageSubtitle
        ))
    }

    private fun onTagAdded(data: String?) {
        data ?: return

        getState().tagsAdded++

        getTagsView().addTag(data)
    }

    protected fun tryClose() {
        // Confirmation is asked only for a new lot that has images or a description longer than 5
        // characters; a 5-character description closes straight away.
        if (getLotId() == 0L && (getState().images.isNotEmpty() || getState().description.length > 5)) {
            requireActivity().confirmClose(getState().isStory)
        } else {
            requireActivity().finish()
        }
    }

    fun selectCategory(anchor: View?) {
        requireActivity().hideKeyboard()
        // The current category is passed as the only preselected id.
        FilterCategoriesFragment.show(requireActivity(), setOf(getState().categoryId), mode = FilterCategoriesFragment.FilterMode.LOT)
    }

    fun selectLocation(v: View) {
        Analytics.event("Select lot location clicked")

        locationLauncher.launch(LocationFragment.Type.LOT)
    }

    private fun openLotDetail(id: Long) {
        requireActivity().startActivitySafely(LotDetailActivity.createIntent(requireActivity(), id))

        requireActivity().finish()
    }

    private fun trySend() {
        val sendError = getViewModel().getSendError()
        // After the user picks a communication, the state is saved and trySend runs again, so the
        // send error is checked again with the new value.
        if (sendError?.code == "unknown_communication") {
            requireActivity().askCommunication(null) {
                getState().communication = it
                getViewModel().save(getState())
                trySend()
            }
            return
        }
        // Any other error with a message stops the send; after the message is dismissed,
        // category_empty opens the category picker.
        if (sendError?.message != null) {
            activity?.showMessage(message = sendError.message, action = NoOpAction)?.setOnDismissListener {
                if (sendError.code == "category_empty") {
                    selectCategory(null)
                }
            }
            return
        }

        activity?.hideKeyboard()
        activity?.let { KeyboardUtils.hide(it) }

        launch {
            // Only send() runs on the IO dispatcher; the result handling below runs on the
            // launching context.
            val lot = withContext(ServerClock.io()) { getViewModel().send() }
            requireActivity().setResult(Activity.RESULT_OK)
            if (getLotId() == 0L) {
                // The session's last-created time is updated only when the lot is valid.
                if (AppLinksHelper.isLotValid(lot)) {
                    UserSession.get().setLotCreatedAt(TimeProvider.now())
                }
                val isFreePromo = requireArguments().origin() == "free_promocode"
                // Add more opens lot selection for a valid lot, or otherwise a fresh create
                // screen. Without add more, the detail screen opens unless the lot is promo or a
                // free promo. The activity finishes in every branch.
                requireActivity().showLotCreated(lot, isFreePromo) { addMore ->
                    if (addMore && AppLinksHelper.isLotValid(lot)) {
                        startActivity(SelectLotFragment.createIntent(requireContext()))
                    } else if (addMore) {
                        LotCreateFragment.launch(requireContext(), "add_more")
                    } else if (!getState().promo && !isFreePromo) {
                        openLotDetail(lot.id)
                    }

                    requireActivity().finish()
                }
            } else {
                // Edits skip the created dialog: they show a toast and close.
                showToast(R.string.done)
                activity?.finish()
            }
        }.invokeOnCompletion {
            launch {
                activity?.let { KeyboardUtils.show(it) }
            }
        }
    }

    private fun updateTagsView() {
        getTagsView().applyTags(getState().tags.toList())

        // The whole tags container is hidden for stories.
        getTagsView().findParent()?.setVisible(!getState().isStory)
    }

    private fun updateTitle() {
        // The first matching case wins, so a promo story gets the promo title.
        findCachedView<TextView>(ViewIds.title).setText(when {
            getState().promo -> R.string.promo_lot
            getState().isStory -> R.string.create_story_title
            getState().currencyType == "money" -> R.string.lot_create_money_title
            getState().isService -> R.string.create_service_title
            else -> R.string.lot_create_title
        })
    }
}
