/*
 * Binds one lot to a feed card in a recycler list, showing its image, description, karma, like
 * state, finish label, timer and an optional seller rating. The listeners set in init read the
 * holder's current data when clicked, so they act on whichever lot was bound last. Each bind
 * passes the lot to the seen watcher and the timer handler, then chooses colors and a mode for the
 * timer area. Holders are reused, so bind resets the timer text's click state before it picks a
 * branch.
 */
package by.dramebex.feed.adapter

import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import bz.cyleria.libs.AppAccessor
import bz.cyleria.libs.activity
import bz.cyleria.libs.getString2
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.setVisibleText
import bz.cyleria.libs.toDp
import bz.cyleria.libs.ui.recycler.TaggedValue
import bz.cyleria.libs.ui.recycler.ListAdapter
import by.dramebex.WebUrls
import by.dramebex.activity.MainActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.getAttrColorList
import by.dramebex.analytics.getScreenWidth
import by.dramebex.analytics.loadImage
import by.dramebex.analytics.onLikeClick
import by.dramebex.app.R
import by.dramebex.feed.update.PromoLotSeenWatcher
import by.dramebex.feed.update.chatIntents
import by.dramebex.feed.update.finishLabel
import by.dramebex.feed.update.imageUrl
import by.dramebex.feed.update.isLotClosed
import by.dramebex.feed.update.isOwnLot
import by.dramebex.feed.update.isPromotionLot
import by.dramebex.feed.update.karmaLabel
import by.dramebex.feed.update.promotionCountLabel
import by.dramebex.feed.update.shareLot
import by.dramebex.models.Lot
import by.dramebex.reviews.list.ReviewsFragment
import by.dramebex.ui.TimerHandler
import by.dramebex.ui.showFinishedLotDialog
import by.dramebex.ui.showPromotionCodeDialog
import kotlinx.android.synthetic.main.item_list_feed_lot.*
import kotlinx.android.synthetic.main.item_list_feed_lot.view.*
import kotlinx.android.synthetic.main.view_lot_rating.*
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutineScope goes only to the seen watcher. The onClickListener goes to the base holder
 * and is also set on the karma and like views.
 */
class LotViewHolder(coroutineScope: CoroutineScope, parent: ViewGroup, onClickListener: View.OnClickListener) : ListAdapter.ViewHolder<Lot>(parent, R.layout.item_list_feed_lot, onClickListener) {

    companion object {
        /**
         * Read once from application resources and shared by every holder through the companion
         * outline provider.
         */
        private val cornerRadius = AppAccessor.getApplication().resources.getDimension(R.dimen.corners)

        /**
         * Builds the rounded rectangle from the view's size each time it is asked, so one instance
         * serves all image containers.
         */
        private val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
    }

    private val timerBinding = TimerHandler(timerText, timerText, null)

    /**
     * Passed to loadImage as the target width.
     */
    private var contentWidth = getScreenWidth() - 24.toDp()

    private val lotPresenter = PromoLotSeenWatcher(itemView, parent, coroutineScope)

    /**
     * Keeps the card's color from creation so that later non-white-mode binds can restore it after
     * a promo lot has recolored the card.
     */
    private val cardBackgroundTint = card.cardBackgroundColor

    private val karmaColor = itemView.context.getAttrColorList(R.attr.colorControlNormal)
    private val accentColor = itemView.context.getAttrColorList(R.attr.colorAccent)
    private val whiteTint = ColorStateList.valueOf(0xffffffff.toInt())
    private val promoTint = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.promo))

    /**
     * mutate() stops the tints set in bind from reaching other users of the same drawable. State 1
     * is tinted as the active icon and state 0 as the idle one. The !! throws if either state
     * drawable is missing.
     */
    private val likeActiveIcon = (like.drawable.mutate() as StateListDrawable).getStateDrawable(1)!!
    private val likeIdleIcon = (like.drawable.mutate() as StateListDrawable).getStateDrawable(0)!!

    // Promotion lots show their code, other lots open the chat with the winner or the owner
    private val usePromoAction: (View) -> Unit = { v ->
        if (data.isPromotionLot) {
            val lot = data
            Analytics.logEvent("Use Promotion Clicked", mapOf(
                    "author_id" to lot.user.id,
                    "karma_count" to lot.karma,
                    "lot_id" to lot.id
            ))

            v.context.showPromotionCodeDialog(lot)
        } else {
            // The chat intents depend on whether the hosting activity is a MainActivity.
            val mainActivity = v.activity is MainActivity
            v.context.startActivities(data.chatIntents(mainActivity))
        }
    }

    init {
        imageContainer.apply {
            outlineProvider = Companion.outlineProvider
            clipToOutline = true
        }
        timerText.colored = true

        karma.setOnClickListener(onClickListener)

        // Forwards like clicks to the shared listener. The like view's tag, set in bind, tells the
        // listener which list item was clicked.
        like.onLikeClick { onClickListener.onClick(it) }

        finishLabel.setOnClickListener {
            (it.activity as FragmentActivity).showFinishedLotDialog(data)
        }
        share.setOnClickListener {
            val owner = if (data.isOwnLot) "own_list" else "others_list"
            (it.activity as FragmentActivity).shareLot(data, owner)
        }

        // A stub can inflate only once, so this runs in init and not in bind. bind updates the
        // rating views under the same check.
        if (WebUrls.reviews) {
            itemView.ratingStub.inflate().setOnClickListener {
                ReviewsFragment.start(it.context, data.user.id)
            }
        }
    }

    override fun bind(listItem: TaggedValue) {
        val lot = data

        lotPresenter.setLot(lot)

        // Lets the shared click listener match the karma or like view to its list item.
        karma.tag = listItem
        like.tag = listItem

        timerBinding.setLot(lot)

        like.isActivated = lot.liked

        image.loadImage(lot.imageUrl, contentWidth)

        description.text = lot.description

        karma.setVisibleText(lot.karmaLabel())
        finishLabel.setVisibleBy(lot.isLotClosed())
        finishLabel.text = lot.finishLabel()
        timerText.promo = lot.isPromo

        // Promo lots that are not promotion lots are drawn on the promo background with white content
        val whiteMode = lot.isPromo && !lot.isPromotionLot

        // Each color is set in both modes, so a recycled holder never keeps the previous lot's
        // colors.
        card.setCardBackgroundColor(if (whiteMode) promoTint else cardBackgroundTint)
        karma.setTextColor(if (whiteMode) whiteTint else karmaColor)
        likeActiveIcon.setTintList(if (whiteMode) whiteTint else karmaColor)
        likeIdleIcon.setTintList(if (whiteMode) whiteTint else accentColor)
        share.imageTintList = if (whiteMode) whiteTint else karmaColor

        // Only some branches below attach a listener, so without this reset a recycled timer would
        // keep the previous lot's action.
        timerText.setOnClickListener(null)
        timerText.isClickable = false
        // Branch order matters. Promotion lots with status 6 get the use button, other promotion
        // lots get a count, non-promotion lots with status 2 get a chat button, and all others
        // start the timer. Each non-timer branch first releases the timer so it cannot overwrite
        // the text set here.
        if (lot.isPromotionLot && lot.status == 6) {
            timerBinding.release()
            timerText.setOnClickListener(usePromoAction)
            timerText.setVisibleBy(true)
            timerText.setText(R.string.use)
        } else if (lot.isPromotionLot) {
            timerBinding.release()
            timerText.setVisibleText(lot.promotionCountLabel())
            // Overrides the visibility that isLotClosed set earlier in this bind.
            finishLabel.setVisibleBy(false)

        } else if (lot.status == 2) {
            timerBinding.release()
            timerText.setOnClickListener(usePromoAction)
            timerText.setVisibleBy(true)
            // On its own lot the user writes to the winner; otherwise they write to the owner.
            timerText.text = if (lot.isOwnLot) getString2(R.string.write_to_winner) else getString2(R.string.write_to_owner)
        } else {
            timerBinding.start()
        }

        if (WebUrls.reviews) {
            rating.rating = lot.user.rating
            // For example, a user with 12 reviews shows "(12)".
            reviewCount.text = "(${lot.user.reviewsCount})"
        }
    }
}
