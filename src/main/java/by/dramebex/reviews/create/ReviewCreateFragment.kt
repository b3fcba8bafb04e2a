/*
 * Runs the screen for writing, editing or deleting a review of a lot. The view model is built from
 * the fragment arguments, which the companion's createIntent fills with the review id, lot id and
 * source. Once the view exists, the fragment awaits the lot load: a failure shows the error and
 * closes the screen, while success picks a hint from lot.isOwnLot and pre-fills the form from any
 * existing review. Rating and text edits rerun refreshForm, which enables or disables sending, and
 * sending or deleting call the view model behind a progress indicator before finishing the
 * activity.
 */
package by.dramebex.reviews.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import by.dramebex.Repository
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.bindScroll
import by.dramebex.analytics.buildBundle
import by.dramebex.analytics.getErrorMessage
import by.dramebex.app.R
import by.dramebex.feed.update.isOwnLot
import by.dramebex.feed.update.setLotId
import by.dramebex.lot.create.setSource
import by.dramebex.models.Review
import by.dramebex.network.exceptionHandler
import by.dramebex.network.reviewId
import by.dramebex.ui.showDeleteDialog
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.awaitDismiss
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.onTextChanged
import bz.cyleria.libs.parentViewGroup
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.showToastRes
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import androidx.transition.TransitionManager
import kotlinx.android.synthetic.main.fragment_review_create.*

class ReviewCreateFragment : Fragment(R.layout.fragment_review_create) {

    // Lazy, so the arguments bundle is read on first use rather than at construction, when
    // arguments are not yet set.
    private val viewModel: ReviewCreateViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(null, arguments))
            .getViewModel(ReviewCreateViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the scroll
        // view stays reachable.
        activity?.window?.setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        close.setImageResource(R.drawable.ic_back)
        close.setOnClickListener { activity?.finish() }
        toolbarTitle.text = getString(R.string.how_it_go)

        scrollView.bindScroll(toolbar)

        toolbarBtn.setOnClickListener {
            deleteReview()
        }
        btnSend.setOnClickListener {
            sendReview()
        }

        rating.setOnRatingBarChangeListener { _, _, _ ->
            refreshForm()
        }
        message.onTextChanged { refreshForm() }

        launchInFragment {

            // The form is filled only after the lot load completes.
            val result = viewModel.lotResult.await()

            result.exceptionOrNull()?.let {
                // The dialog is awaited until dismissed, so the error is seen before the activity
                // finishes. A failed result also skips the onSuccess block below.
                activity!!.showDialog(message = it.getErrorMessage(), okCallback = {}).awaitDismiss()
                activity?.finish()
            }

            result.onSuccess { lot ->
                message.setHint(
                    when (lot.isOwnLot) {
                        true -> R.string.leave_review_winner_hint
                        else -> R.string.leave_review_owner_hint
                    }
                )

                val review = lot.review

                // The delete button is shown only when the lot already carries a review.
                toolbarBtn.setVisibleBy(review != null)
                // Pre-fills only on first creation, so values the user edited survive recreation.
                // With no review the rating defaults to 5 and the text is empty.
                if (savedInstanceState == null) {
                    rating.progress = review?.rating ?: 5
                    message.setText(review?.message)
                }
            }
        }
    }

    private fun deleteReview() {
        // Deletion starts only after the user confirms in the delete dialog.
        activity!!.showDeleteDialog(getString2(R.string.delete_review)) {

            activity!!.showProgress()
            // The progress indicator is hidden in invokeOnCompletion, which runs on success,
            // failure or cancellation of the job.
            launchInFragment(exceptionHandler = exceptionHandler) {
                viewModel.deleteReview()
                showToastRes(R.string.done)
                activity?.finish()
            }.invokeOnCompletion { activity?.hideProgress() }

        }
    }

    private fun sendReview() {
        // The trimmed text is used both for local validation and for sending.
        val message = this.message.text.toString().trim()
        // A non-null result is an error text. It is shown, and nothing is sent.
        var popup: CharSequence? = Repository.validateText(message)
        if (popup != null) {
            activity!!.showDialog(message = popup, okCallback = {})
            return
        }

        activity!!.showProgress()
        launchInFragment(exceptionHandler = exceptionHandler) {

            // The returned text is null or empty on success. Otherwise it is a message to show.
            popup = viewModel.sendReview(
                rating = rating.progress,
                message = message
            )

            if (popup.isNullOrEmpty()) {
                showToastRes(R.string.done)
                activity?.finish()
            } else {
                // The screen also closes after a returned message, once its dialog is dismissed.
                activity!!.showDialog(message = popup, okCallback = {}, onDismiss = { activity?.finish() })
            }

        }.invokeOnCompletion { activity?.hideProgress() }
    }

    private fun refreshForm() {
        val rating = this.rating.progress
        // Labels exist for ratings 1 to 5. Any other value, such as 0, clears the label.
        ratingValue.text = when (rating) {
            1 -> getString2(R.string.leave_review_value1)
            2 -> getString2(R.string.leave_review_value2)
            3 -> getString2(R.string.leave_review_value3)
            4 -> getString2(R.string.leave_review_value4)
            5 -> getString2(R.string.leave_review_value5)
            else -> null
        }

        val text = message.text.toString().trim()

        // Example: a rating of 4 with text "  " trims to empty, so sending stays disabled.
        btnSend.isEnabled = rating > 0 && text.isNotEmpty()

        // Ratings of 3 or less show the warning: 3 shows it, 4 hides it. The transition runs only
        // when the visibility actually changes.
        val ratingMin3 = this.rating.progress <= 3
        val visibility = if (ratingMin3) View.VISIBLE else View.GONE
        if (visibility != warn.visibility) {
            TransitionManager.beginDelayedTransition(warn.parentViewGroup!!)
            warn.visibility = visibility
        }
    }

    companion object Launcher {
        /** The companion itself, for callers that write ReviewCreateFragment.launcher. */
        @JvmField
        val launcher: Launcher = this


        /**
         * Opens the screen for an existing review, using that review's lot id and id.
         */
        fun startForReview(context: Context, review: Review, source: String?) {
            context.startActivity(
                createIntent(
                    context = context,
                    lotId = review.lotId,
                    reviewId = review.id,
                    by = source
                )
            )
        }

        /**
         * Passes review id 0 when only the lot is known.
         */
        fun startForLot(context: Context, lotId: Long, by: String?) {
            context.startActivity(
                createIntent(
                    context = context,
                    lotId = lotId,
                    reviewId = 0,
                    by = by,
                )
            )
        }

        /**
         * Packs the review id, lot id and source into the bundle given to
         * GeneralFragmentActivity.newIntent, with the no-action-bar theme.
         */
        fun createIntent(
            context: Context,
            lotId: Long,
            reviewId: Long,
            by: String?,
        ): Intent {
            return GeneralFragmentActivity.newIntent(
                context, ReviewCreateFragment::class.java, null,
                buildBundle {
                    this.reviewId = reviewId
                    setLotId(lotId)
                    setSource(by)
                },
                theme = R.style.AppTheme_NoActionBar
            )
        }
    }
}
