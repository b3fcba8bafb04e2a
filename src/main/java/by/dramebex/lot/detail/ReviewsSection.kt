/*
 * Shows up to two reviews in a layout that is inflated from a stub only when the first non-empty
 * list arrives. Tapping a review opens its author's profile, and each slot's tag carries the item
 * that onClick reads.
 */
package by.dramebex.lot.detail

import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.ui.recycler.ListItem
import by.dramebex.ViewIds
import by.dramebex.models.Review
import by.dramebex.profile.AnotherProfileActivity
import by.dramebex.reviews.list.ReviewsAdapter.ReviewHolder
import kotlinx.android.extensions.LayoutContainer

class ReviewsSection(stub: ViewStub) : LayoutContainer, View.OnClickListener {

  lateinit var view: View

  lateinit var reviewHolders: Array<ReviewHolder>

  private var viewStub: ViewStub? = stub

  override val containerView: View?
    get() = view

  fun bindReviews(reviews: List<Review>?) {
    if (reviews.isNullOrEmpty()) {
      // view is lateinit and set only on inflation; a null viewStub means it exists and may be
      // hidden.
      if (viewStub == null) view.setVisibleBy(false)
      return
    }
    viewStub?.apply {
      view = inflate()
      viewStub = null

      view.apply {
        reviewHolders = arrayOf(
          ReviewHolder(findViewById<FrameLayout>(ViewIds.review1), false, this@ReviewsSection),
          ReviewHolder(findViewById<FrameLayout>(ViewIds.review2), false, this@ReviewsSection)
        )
      }
    }
    view.setVisibleBy(true)
    // Only two slots exist: with one review the second is hidden, and reviews past the second are
    // not shown.
    reviewHolders.forEachIndexed { index, holder ->
      val review = reviews.getOrNull(index)
      holder.itemView.setVisibleBy(review != null)
      if (review != null) {
        ListItem(0, review, 0L).apply {
          // onClick reads this tag back to find the review's user.
          holder.itemView.tag = this
          holder.bind(this)
        }
      }
    }
  }

  override fun onClick(v: View) {
    val review = (v.tag as ListItem).value as Review
    AnotherProfileActivity.start(v.context, review.user.id)
  }
}
