/*
 * Supplies review helpers for the UI: a creation-date string, a warning dialog, and a row popup
 * menu. The popup inflates a menu layout, places it under the RecyclerView row holding the clicked
 * view, and shows it through LotDetailPopup. Edit opens ReviewCreateFragment, and delete asks for
 * confirmation before calling Repository.deleteReview in a coroutine behind a progress indicator.
 */
@file:JvmName("ReviewExtKt")

package by.dramebex.network

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.analytics.DateFormatter
import by.dramebex.analytics.parentRecyclerView
import by.dramebex.app.R
import by.dramebex.lot.detail.LotDetailPopup
import by.dramebex.models.Review
import by.dramebex.network.getExceptionHandler
import by.dramebex.reviews.create.ReviewCreateFragment
import by.dramebex.ui.showDeleteDialog

import bz.cyleria.libs.activity
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInActivity
import bz.cyleria.libs.toDp
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress

fun Review.dateText(): String {
    // createdAt is scaled by 1000L, so the product stays a Long; 1_700_000_000 becomes
    // 1_700_000_000_000 without Int overflow.
    return DateFormatter.formatDate(createdAt * 1000L)
}

fun Context.showOnlyParticipantDialog() {
    val builder = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
    builder.setView(R.layout.dialog_simlpe)
    // The views are looked up only after show() has built the dialog's content, and a missing id
    // throws on the !! assertion.
    val dialog = builder.show()
    dialog.findViewById<TextView>(ViewIds.dialogSimpleTitle)!!
        .setText(R.string.leave_review_warn_title)
    dialog.findViewById<TextView>(ViewIds.dialogSimpleMessage)!!.setText(R.string.leave_review_warn_message)
}

private fun deleteReview(activity: FragmentActivity, reviewId: Long, review: Review) {
    activity.showDeleteDialog(getString2(R.string.delete_review)) {
        activity.showProgress()
        // Progress is hidden in invokeOnCompletion, so it clears on success, on failure or on
        // cancellation.
        activity.launchInActivity(getExceptionHandler()) {
            Repository.deleteReview(review.lotId, review.id, reviewId)
        }.invokeOnCompletion { activity.hideProgress() }
    }
}

/**
 * Reads 0 when the key is absent.
 */
var Bundle.reviewId: Long
    get() = getLong("reviewId")
    set(value) = putLong("reviewId", value)

fun View.showReviewMenuPopup(reviewId: Long, review: Review) {
    val view = this
    val activity = view.activity as FragmentActivity
    val contentView =
        LayoutInflater.from(activity).inflate(R.layout.popup_review_more, null)
    val contentLinearLayout = contentView.findViewById<LinearLayout>(ViewIds.popupContent)
    // Both lookups assert non-null, so the view must sit inside a RecyclerView item.
    val parent = view.parentRecyclerView()!!
    val viewHolder = parent.findContainingItemView(view)!!
    // Place the menu just below the row that holds this view
    val margin =
        viewHolder.top + view.height + 56.toDp()
    (contentLinearLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin = margin

    // The top margin is set before the popup is shown, so its first layout uses it.
    val popup =
        LotDetailPopup.showPopup(activity, contentView)

    contentLinearLayout.findViewById<TextView>(ViewIds.edit).setOnClickListener {
        popup.dismiss()
        ReviewCreateFragment.startForReview(
            it.context,
            review,
            "user_reviews_btn_more"
        )
    }

    contentLinearLayout.findViewById<TextView>(ViewIds.delete).setOnClickListener {
        popup.dismiss()
        deleteReview(activity, reviewId, review)
    }
}
