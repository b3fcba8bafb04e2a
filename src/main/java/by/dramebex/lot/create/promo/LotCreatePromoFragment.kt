/*
 * Builds the screen for creating a promo lot from the fragment's view, wiring widgets to a shared
 * view model. onViewCreated sets up the toolbar and the rules box, binds each section controller
 * to the view model, attaches tooltips and then observes the state. Each state emission reaches
 * updateState, which switches labels between promotion and winner-message wording. Edits to the
 * instruction field are written back into the state object. All lookups go through requireView(),
 * so the code only works while a view exists.
 */
package by.dramebex.lot.create.promo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import a3.setClickListener
import by.dramebex.activity.WebActivity
import by.dramebex.app.R
import by.dramebex.lot.create.LotCreateBaseFragment
import by.dramebex.lot.create.LotCreateState
import by.dramebex.ui.Tooltip
import by.dramebex.ui.tags.TagsView
import c3.CategoriesController
import c3.DescriptionController
import c3.ExtraSettingsController
import c3.GeoController
import c3.ImagesController
import c3.LifetimeController
import c3.LotCreateController
import c3.MinKarmaController
import c3.PromoTransitions
import c3.PromoteController
import c3.ReserveController
import c3.isPromotion
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import h3.DistanceController
import h3.LinkController
import h3.PromoTypeController
import h3.PromocodeCountController
import h3.SaleController
import k1.ViewGroupUtils
import m4.bindScroll
import r4.dp
import r4.observeValues
import r4.onTextChanged
import r4.setVisible
import s4.FilterFactory
import s4.applyFilter
import y1.AppLinks
import y1.UserSession
import y1.ViewIds

class LotCreatePromoFragment : LotCreateBaseFragment() {

    private val layoutRes: Int = R.layout.fragment_lot_create_promo

    /**
     * The base class receives the promo layout through this override.
     */
    override val stubLayoutRes: Int
        get() = layoutRes

    /**
     * These getters look the view up on every read, so they throw if read before the view is
     * created or after it is destroyed.
     */
    override val tagsView: TagsView
        get() = requireView().findViewById(ViewIds.tags)

    override val actionButton: TextView
        get() = requireView().findViewById(ViewIds.btnDone)

    // The instruction text is filled from the state once per view; later edits are written back to the state.
    private var instructionFilled = false

    /**
     * Runs on every state emission. The instruction text is copied in only on the first call for each view, so
     * later emissions never overwrite what the user is typing.
     */
    private fun updateState(state: LotCreateState) {
        if (!instructionFilled) {
            instructionFilled = true
            // The text is set before the listener below is attached, so this initial fill is not
            // written back into the state.
            requireView().findViewById<EditText>(ViewIds.editInstruction).setText(state.instruction)
            requireView().findViewById<EditText>(ViewIds.editInstruction).onTextChanged { state.instruction = it }
        }
        val visibility = requireView().findViewById<TextView>(ViewIds.instructionHint)
        // isPromotion is checked on every emission, so a change in the state swaps the hint,
        // subheads and placeholder between promotion and winner-message wording.
        visibility.setVisible(state.isPromotion)
        requireView().findViewById<TextView>(ViewIds.promoDescSubhead).text = getString(
            if (state.isPromotion) R.string.promo_desc_promotion_subhead else R.string.promo_desc_lot_subhead
        )
        requireView().findViewById<TextView>(ViewIds.instructionSubhead).text = getString(
            if (state.isPromotion) R.string.promo_instruction_subhead else R.string.promo_winner_message_subhead
        )
        requireView().findViewById<EditText>(ViewIds.editInstruction).hint = getString(
            if (state.isPromotion) R.string.promo_instruction_hint else R.string.promo_winner_message_hint
        )
    }

    /**
     * Built on each read because requireView() only works once the view exists and each view needs
     * its own controllers. It is read in onViewCreated, and every controller is scoped to viewLifecycleOwner.
     */
    private val sections: Array<LotCreateController> get() = run {
        arrayOf(
            LinkController(viewLifecycleOwner, requireView().findViewById(ViewIds.linkStub)),
            PromoteController(viewLifecycleOwner, requireView().findViewById(ViewIds.promoteStub)),
            GeoController(viewLifecycleOwner, requireView().findViewById(ViewIds.geoStub), ::onLocationClick),
            DescriptionController(viewLifecycleOwner, requireView().findViewById(ViewIds.editDesc)),
            CategoriesController(viewLifecycleOwner, requireView().findViewById(ViewIds.categories), ::onCategoryClick),
            ExtraSettingsController(
                viewLifecycleOwner,
                requireView().findViewById(ViewIds.extraSettingsBtn),
                requireView().findViewById(ViewIds.extraContent)
            ),
            ImagesController(viewLifecycleOwner, requireView().findViewById(ViewIds.imagesContainer), ::onAddImageClick),
            PromoTypeController(viewLifecycleOwner, requireView().findViewById(ViewIds.promoType)),
            DistanceController(viewLifecycleOwner, requireView().findViewById(ViewIds.distance)),
            PromocodeCountController(viewLifecycleOwner, requireView().findViewById(ViewIds.promocodeCountStub)),
            LifetimeController(viewLifecycleOwner, requireView().findViewById(ViewIds.lifetimeStub)),
            MinKarmaController(viewLifecycleOwner, requireView().findViewById(ViewIds.minKarmaStub)),
            ReserveController(viewLifecycleOwner, requireView().findViewById(ViewIds.reserveStub)),
            SaleController(viewLifecycleOwner, requireView().findViewById(ViewIds.saleStub))
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scrollView = requireView().findViewById<NestedScrollView>(ViewIds.scrollView)
        val toolbar = requireView().findViewById<LinearLayout>(ViewIds.toolbar)
        // Ties the toolbar to the scroll position of the form.
        bindScroll(scrollView, toolbar)

        val toolbarInfo = requireView().findViewById<ImageButton>(ViewIds.toolbarInfo)
        // The info button and the rules box are shown in opposite cases: before the rules are
        // accepted only the box is visible, and after that only the button is.
        toolbarInfo.setVisible(UserSession.getCurrent().isRulesAccepted)
        val rulesBox = requireView().findViewById<MaterialCardView>(ViewIds.rulesBox)
        rulesBox.setVisible(!UserSession.getCurrent().isRulesAccepted)
        requireView().findViewById<ImageButton>(ViewIds.toolbarInfo).setImageResource(R.drawable.ic_info_promo)
        requireView().findViewById<ImageButton>(ViewIds.toolbarInfo).setClickListener {
            // Opens the rules page in the app's web screen.
            WebActivity.open(it.context, AppLinks.rulesUrl)
        }
        requireView().findViewById<MaterialButton>(ViewIds.rulesButton).setClickListener {
            // Delegates to the toolbar button, so both controls open the same rules page.
            requireView().findViewById<ImageButton>(ViewIds.toolbarInfo).performClick()
        }
        requireView().findViewById<ImageButton>(ViewIds.rulesClose).setClickListener {
            // The transition is started before the visibility changes so the swap from box to
            // button is animated.
            ViewGroupUtils.beginTransition(it.rootView as ViewGroup, PromoTransitions.default())
            requireView().findViewById<ImageButton>(ViewIds.toolbarInfo).setVisible(true)
            requireView().findViewById<MaterialCardView>(ViewIds.rulesBox).setVisible(false)
            // The accepted flag is saved on the session, so later views of this screen start with
            // the box hidden and the info button shown.
            UserSession.getCurrent().isRulesAccepted = true
        }

        // Each read of sections builds 14 new controllers, so it is read only once per view. Each
        // controller is bound to the same view model.
        for (each in sections) {
            each.bind(viewModel)
        }

        requireView().findViewById<EditText>(ViewIds.editInstruction)
            .applyFilter(FilterFactory.create())

        requireView().findViewById<ImageButton>(ViewIds.tagsInfo).setClickListener {
            // Every tooltip on this screen is shown 8 dp below its anchor button.
            Tooltip.show(it, getText(R.string.add_keyword_hint), dy = dp(8))
        }

        requireView().findViewById<ImageButton>(ViewIds.promoDescInfo).setClickListener {
            // The state is read when the button is clicked, not when the listener is set, so the
            // popup text matches the current promotion flag.
            val textId = if (state.isPromotion) {
                R.string.promo_desc_promotion_info_popup
            } else {
                R.string.promo_desc_info_popup
            }
            Tooltip.show(it, getString(textId), dy = dp(8))

        }

        requireView().findViewById<ImageButton>(ViewIds.instructionInfo).setClickListener {
            val text = if (state.isPromotion) {
                getString(R.string.promo_instruction_info_popup)
            } else getString(R.string.promo_winner_message_info_popup)
            Tooltip.show(it, text, dy = dp(8))
        }

        // The flag is reset here because the fragment can outlive its view. A rebuilt view has an
        // empty field, so the instruction must be filled again on the first emission. The observer
        // is tied to viewLifecycleOwner, so it stops when this view is destroyed.
        instructionFilled = false
        viewModel.stateLiveData().observeValues(viewLifecycleOwner, ::updateState)
    }
}
