/*
 * A screen where the user confirms a promo code with a 0–5 rating and text, or edits or deletes
 * the review a lot already has. onViewCreated awaits the view model's lot: with no review it wires
 * the send button to sendReview, otherwise to editReview and shows a delete button.
 * updateRatingState updates the rating label on every rating or text change and, in edit mode
 * only, enables or disables the button. Every request shows a LoadingDialog, hides it when the
 * coroutine completes, and finishes the host activity on success.
 */
package by.dramebex.reviews.create

import a2.withDb
import a3.throttleClicks
import a4.promoCode
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import b4.ReviewPromocodeViewModel
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.ui.alertDelete
import j2.isPromoExpired
import j2.lotId
import k3.uiContext
import kotlinx.android.synthetic.main.fragment_review_promocode_create.*
import m4.Analytics
import m4.bindToolbar
import o3.WrongPromocodeDialog
import r4.ArgsViewModelFactory
import r4.ViewModelArgs
import r4.ViewModelLazy
import r4.alert
import r4.buildBundle
import r4.focusAndShowKeyboard
import r4.getStringX
import r4.getViewModel
import r4.launch
import r4.onChange
import r4.showToast
import r4.visibleIf
import s4.LoadingDialog
import y1.AppRepository

class ReviewPromocodeCreateFragment : Fragment(R.layout.fragment_review_promocode_create) {

    /**
     * Set to true only when the loaded lot already has a review; it turns on the Save-button check
     * in updateRatingState.
     */
    private var reviewExists = false

    /**
     * Created on first access from ViewModelArgs read out of the fragment arguments; its id and
     * bundle go to the factory and its key to getViewModel.
     */
    private val viewModel: ReviewPromocodeViewModel by ViewModelLazy {
        val args = ViewModelArgs()
        args.read(arguments)
        getViewModel(
            ViewModelProvider(this, ArgsViewModelFactory(args.id, args.bundle)),
            ReviewPromocodeViewModel::class.java,
            args.key
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window resizes around the soft keyboard, and the keyboard is not opened
        // automatically on entry.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close.setImageResource(R.drawable.ic_back)
        close.throttleClicks { activity?.finish() }

        scrollView.bindToolbar(toolbar)

        TooltipCompat.setTooltipText(toolbarBtn, getString(R.string.delete))
        toolbarBtn.setOnClickListener { deleteReview() }

        ratingBar.setOnRatingBarChangeListener { _, _, _ -> updateRatingState() }
        message.onChange { updateRatingState() }

        btnWrong.throttleClicks { WrongPromocodeDialog.show(requireActivity(), requireArguments().lotId) { requireActivity().finish() } }

        // The layout is chosen only after the lot has loaded, so the send button has no click
        // handler until then.
        launch(uiContext()) {
            viewModel.lot.await().review.let { review ->
                if (review == null) {
                    title.setText(R.string.review_promocode_title)
                    btnSend.setText(R.string.promocode_apply_confirm)
                    btnWrong.visibleIf(true)
                    btnSend.throttleClicks { sendReview() }
                } else {
                    reviewExists = true
                    toolbarBtn.visibleIf(true)
                    title.setText(R.string.how_it_go)
                    btnSend.setText(R.string.save)
                    btnSend.throttleClicks { editReview() }

                    // The stored review is copied in only on first creation, so text and rating
                    // restored after recreation are not overwritten.
                    if (savedInstanceState == null) {
                        message.setText(review.message)
                        ratingBar.progress = review.rating
                    }

                    // Refreshes the label and button state for whatever values the fields now
                    // hold, whether they were copied from the review or restored.
                    updateRatingState()
                }
            }
        }
    }

    private fun updateRatingState() {
        // Progress 0 to 5 picks a label, for example 4 gives leave_review_value4; any other value
        // clears the text.
        ratingText.text = when (ratingBar.progress) {
            0 -> getStringX(R.string.leave_review_value0)
            1 -> getStringX(R.string.leave_review_value1)
            2 -> getStringX(R.string.leave_review_value2)
            3 -> getStringX(R.string.leave_review_value3)
            4 -> getStringX(R.string.leave_review_value4)
            5 -> getStringX(R.string.leave_review_value5)
            else -> null
        }

        // In confirm mode the button stays enabled and sendReview validates instead; in edit mode
        // a rating of 0 or blank text disables Save.
        if (reviewExists) {
            val reviewText = message.text.toString().trim()
            btnSend.isEnabled = ratingBar.progress >= 1 && reviewText.isNotEmpty()
        }
    }

    private fun editReview() {
        val reviewText = message.text.toString().trim()
        LoadingDialog.show(requireActivity())

        launch(uiContext()) {
            val error = viewModel.edit(ratingBar.progress, reviewText)
            // A null or empty result means the edit succeeded; otherwise the error is shown, and
            // dismissing it also closes the screen.
            if (error.isNullOrEmpty()) {
                showToast(R.string.done)

                activity?.finish()
            } else {
                requireActivity().alert(message = error, onPositive = {}, onDismiss = { activity?.finish() })
            }
        }.invokeOnCompletion { activity?.let { LoadingDialog.hide(it) } }
    }

    private fun deleteReview() {
        // Nothing is deleted until the user accepts the confirmation alert.
        requireActivity().alertDelete(getStringX(R.string.delete_review)) {
            LoadingDialog.show(requireActivity())

            launch(uiContext()) {
                viewModel.delete()

                showToast(R.string.done)

                activity?.finish()
            }.invokeOnCompletion { activity?.let { LoadingDialog.hide(it) } }
        }
    }

    private fun sendReview() {
        val reviewText = message.text.toString().trim()
        // Progress is 0 when no star is chosen; 0, 4 or 5 with blank text passes the check below.
        val rating = ratingBar.progress
        // A rating of 1 to 3 needs a written review
        if (rating in 1..3 && reviewText.isEmpty()) {
            requireActivity().alert(message = R.string.warn_empty_promocode_review, onPositive = {
                message.focusAndShowKeyboard()
            })

            // The return happens before any loading dialog or request is started, so the user
            // stays on the form.
            return
        }

        LoadingDialog.show(requireActivity())

        launch(uiContext()) {
            // The local lot is read only to fill analytics fields and may be null, hence the safe
            // calls below.
            val lot = withDb { findLot(requireArguments().lotId) }
            // The promo code argument comes from createIntent.
            AppRepository.confirmPromocode(requireArguments().lotId, requireArguments().promoCode!!, reviewText, rating)

            // Logged only if confirmPromocode returns normally; a rating of 0 is sent as null.
            Analytics.logEvent(
                "User Confirm Promotion Usage",
                mapOf(
                    "author_id" to lot?.user?.id,
                    "lot_id" to requireArguments().lotId,
                    "rating" to (if (rating > 0) rating else null),
                    "review" to reviewText,
                    "is_expired" to lot?.isPromoExpired,
                    "is_onboarding" to AppRepository.isOnboarding(),
                    "confirmed" to true,
                    "promocode" to lot?.promoParams?.promotionCode,
                )
            )

            showToast(R.string.done)

            activity?.finish()
        }.invokeOnCompletion { activity?.let { LoadingDialog.hide(it) } }
    }

    companion object {
        /**
         * Hosts this fragment in GeneralFragmentActivity, with the code and lot id in its
         * arguments, under a theme without an action bar.
         */
        fun createIntent(context: Context, code: String, lotId: Long): Intent =
            GeneralFragmentActivity.createIntent(context, ReviewPromocodeCreateFragment::class.java, args = buildBundle {
                this.promoCode = code
                this.lotId = lotId
            }, themeId = R.style.AppTheme_NoActionBar_StatusAsToolbar)

        fun start(context: Context, code: String, lotId: Long) = context.startActivity(createIntent(context, code, lotId))
    }
}
