/*
 * Shows a user's reviews in a recycler list. The adapter maps view types to either review rows or
 * progress rows, and each review row fills its avatar, name, rating, message, date and subtitle
 * from a Review. Rows tag their clickable views with the list item so one shared click listener
 * can tell which review was tapped, and they collapse the message when they scroll off screen.
 */
package by.dramebex.reviews.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.network.dateText
import by.dramebex.getSettings
import by.dramebex.models.Review
import by.dramebex.ui.progress.ProgressReloadHolder
import bz.cyleria.libs.getString2
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.setVisibleText
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.android.synthetic.main.item_list_review.*

class ReviewsAdapter(onListItemClickListener: ListAdapter.OnItemClickListener) : ListAdapter(onListItemClickListener) {
    // View type ids; 4 and 5 both build a ProgressReloadHolder, with the second one passing true.
    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_LOADING = 4
        private const val VIEW_TYPE_LOADING_ERROR = 5
    }

    // Collapses an expanded message whenever a review row leaves the window, so a recycled holder
    // does not come back already expanded.
    override fun onViewDetachedFromWindow(holder: ListAdapter.ViewHolder<*>) {
        if (holder is ReviewHolder) {
            holder.collapse()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
        return when (viewType) {
            // Rows built here always go through the secondary constructor, so showLot is true for
            // every row this adapter creates.
            VIEW_TYPE_ITEM -> ReviewHolder(parent, clickListener)
            VIEW_TYPE_LOADING -> ProgressReloadHolder(parent)
            VIEW_TYPE_LOADING_ERROR -> ProgressReloadHolder(parent, true)
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    // showLot chooses between two layouts, set once in init: true shows the lot image and the menu
    // button, while false hides both and limits the collapsed message to 3 lines.
    class ReviewHolder(view: View, private val showLot: Boolean, clickListener: View.OnClickListener): ListAdapter.ViewHolder<Review>(view) {
        constructor(parent: ViewGroup, clickListener: View.OnClickListener) : this(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_review, parent, false),
            true,
            clickListener
        )

        init {
            if (showLot) {
                lotImage.outlineProvider = CornerOutline.getOutlineProvider()
                lotImage.clipToOutline = true
                more.setOnClickListener(clickListener)
                lotImage.setOnClickListener(clickListener)
            } else {
                message.collapsedLines = 3
                val params = message.layoutParams as ViewGroup.MarginLayoutParams
                // With the lot image hidden, the end margin copies the start margin so the message
                // sits evenly in the row.
                params.marginEnd = params.marginStart
                lotImage.setVisibleBy(false)
                more.setVisibleBy(false)
            }
            // The header stays clickable in both layouts.
            header.setOnClickListener(clickListener)
        }

        override fun bind(listItem: TaggedValue) {
            val review = data
            val user = review.user
            // Each clickable view carries the list item as its tag, and the click listener reads
            // it back to learn which review was tapped.
            more.tag = listItem
            lotImage.tag = listItem
            header.tag = listItem

            avatar.loadImage(user.avatar, avatar.maxWidth)
            name.text = user.username
            rating.rating = review.rating.toFloat()
            message.text = review.message
            date.text = review.dateText()
            if (showLot) {
                // The menu button shows only on reviews written by the signed-in user, compared by
                // user id.
                more.setVisibleBy(user.id == getSettings().userId)
                lotImage.loadImage(review.image, lotImage.maxWidth)
            }
            // The review types "give" and "get" each map to their own subtitle string, and any
            // other type passes null.
            subtitle.setVisibleText(when (review.type) {
                "give" -> getString2(R.string.from_the_giver)
                "get" -> getString2(R.string.from_the_pickup)
                else -> null
            })
        }

        fun collapse() {
            message.isExpanded = false
        }
    }
}
