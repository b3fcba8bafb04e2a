/*
 * Edits the promotion part of a lot form by writing each input straight into the view model's
 * state object and showing or hiding the sections that depend on it. The promo switch drives the
 * card and distance sections, while the chosen lot type drives the promotion-only fields and the
 * activity-level lifetime view through refreshViews. For an existing lot opened without saved
 * state, the fragment waits for the view model to load and then copies the loaded values into the
 * views. The switch and type picker are editable only while creating a new lot.
 */
package by.dramebex.lot.create

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import androidx.transition.TransitionManager
import by.dramebex.ViewIds
import by.dramebex.app.R
import by.dramebex.feed.update.getLotId
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.onTextChanged2
import bz.cyleria.libs.parentViewGroup
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showDialog

class LotCreatePromoFragment : Fragment(R.layout.fragment_lot_create_promo) {

    // The view model is shared with the parent fragment and keyed by the navigation arguments
    private val viewModel: LotCreateViewModel by LazyViewModel<LotCreateViewModel> {
        val args = NavArgs()
        args.extras = arguments!!
        val parent = requireParentFragment()
        // Because the provider is owned by the parent fragment, the instance outlives this
        // fragment's view and is returned to any child asking with the same tag.
        ViewModelProvider(parent, ViewModelFactory(args.key, args.extras))
            .getViewModel(LotCreateViewModel::class.java, args.tag)
    }
    /**
     * A getter, not a stored field, so every access reads the view model's current state object.
     */
    private val form get() = viewModel.state
    /**
     * Looked up in the host activity, not this fragment's view, and only on first use, so the
     * activity layout must contain that id by then.
     */
    private val lifetime: LinearLayout by lazy {
        activity!!.findViewById(ViewIds.lifetime)
    }
    /**
     * Zero means a new lot; it decides below whether data is loaded and whether the switch and
     * type picker stay editable.
     */
    private val lotId: Long by lazy {
        arguments?.getLotId() ?: 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatEditText>(ViewIds.promoDistance).onTextChanged2 {
            // Blank or non-numeric text, such as "" or "1a", stores 0 instead of failing.
            form.timeLimit = it.toIntOrNull() ?: 0
        }
        view.findViewById<AppCompatEditText>(ViewIds.promotionCount).onTextChanged2 {
            form.minCount = it.toIntOrNull() ?: 0
        }
        view.findViewById<AppCompatEditText>(ViewIds.promotionKarma).onTextChanged2 {
            form.quantity = it.toIntOrNull() ?: 0
        }
        view.findViewById<EditText>(ViewIds.promoLink).onTextChanged2 {
            form.promoLink = it
        }
        view.findViewById<EditText>(ViewIds.promotionInstruction).onTextChanged2 {
            form.instruction = it
        }
        view.findViewById<EditText>(ViewIds.promoLinkText).onTextChanged2 {
            form.promoLinkText = it
        }
        // Choosing promoDistance2 sets isFeatured and disables the distance field; any other
        // choice enables it again.
        requireView().findViewById<RadioGroup>(ViewIds.promoDistanceRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            form.isFeatured = checkedId == R.id.promoDistance2
            requireView().findViewById<AppCompatEditText>(ViewIds.promoDistance)
                .isEnabled = !form.isFeatured
        }
        requireView().findViewById<SwitchMaterial>(ViewIds.promoSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                activity?.findViewById<NestedScrollView>(ViewIds.scrollView)
                    ?.parentViewGroup()?.let { TransitionManager.beginDelayedTransition(it) }
                viewModel.setPromoEnabled(isChecked)
                requireView().findViewById<MaterialCardView>(ViewIds.promoCard)
                    .setVisibleBy(isChecked)
                requireView().findViewById<ConstraintLayout>(ViewIds.promoDistanceContainer)
                    .setVisibleBy(isChecked)
                // The promotion fields need both the switch on and a promotion type, while
                // lifetime depends on the type alone.
                requireView().findViewById<LinearLayout>(ViewIds.promotionContainer)
                    .setVisibleBy(isChecked && form.isPromotion())
                lifetime.setVisibleBy(!form.isPromotion())
            }
        view.findViewById<LinearLayout>(ViewIds.promoType).setOnClickListener {
            it.context.showSelectLotTypeDialog(form.type) {
                // The picked type is stored first so refreshViews reads the new value.
                form.type = it
                refreshViews()
            }
        }
        view.findViewById<AppCompatImageButton>(ViewIds.promoDistanceInfo).setOnClickListener {
            it.context.showDialog(message = R.string.lot_promo_distance_info, okCallback = {})
        }
        // After recreation the view model still holds the form, so loading runs only on a first
        // creation for an existing lot.
        if (savedInstanceState == null && lotId != 0L) {
            launchInFragment {
                viewModel.loadAsync().await()
                requireView().findViewById<SwitchMaterial>(ViewIds.promoSwitch).isChecked =
                    form.isWithCoupon
                requireView().findViewById<AppCompatEditText>(ViewIds.promoDistance).setText(form.timeLimit.toString())
                // Only the featured option is checked here, so a non-featured lot keeps the
                // group's default selection.
                if (form.isFeatured)
                    requireView().findViewById<RadioGroup>(ViewIds.promoDistanceRadioGroup)
                        .check(R.id.promoDistance2)
                requireView().findViewById<EditText>(ViewIds.promoLink).setText(form.promoLink)
                requireView().findViewById<EditText>(ViewIds.promoLinkText)
                    .setText(form.promoLinkText)
                requireView().findViewById<EditText>(ViewIds.promotionInstruction)
                    .setText(form.instruction)
                requireView().findViewById<AppCompatEditText>(ViewIds.promotionCount)
                    .setText(form.minCount.toString())
                requireView().findViewById<AppCompatEditText>(ViewIds.promotionKarma)
                    .setText(form.quantity.toString())
                // The loaded type may differ from the default, so labels and sections are redrawn
                // last.
                refreshViews()
            }
        } else {
            refreshViews()
        }
        view.findViewById<SwitchMaterial>(ViewIds.promoSwitch).isEnabled = lotId == 0L
        view.findViewById<LinearLayout>(ViewIds.promoType).isEnabled = lotId == 0L
    }

    private fun refreshViews() {
        requireView().findViewById<TextView>(ViewIds.promoTypeName).setText(
            getLotTypes().firstOrNull { it.type == form.type }?.title ?: getLotTypes()[0].title
        )
        requireView().findViewById<EditText>(ViewIds.promotionInstruction)
            .setVisibleBy(form.isPromotion())
        requireView().findViewById<LinearLayout>(ViewIds.promotionContainer)
            .setVisibleBy(form.isPromotion())
        lifetime.setVisibleBy(!form.isPromotion())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
