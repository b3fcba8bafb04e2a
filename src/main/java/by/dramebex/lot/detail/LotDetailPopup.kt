/*
 * Builds and immediately shows three popups for a lot's detail screen: an action menu, a seller
 * card with profile and moderation actions, and a promo statistics panel fed by LiveData. Each
 * builder inflates its layout, passes the root to showPopup and then fills and shows or hides
 * views from the Lot. showPopup grows the content out of its arrow view inside a transparent,
 * focusable, full-window PopupWindow and closes it on a touch outside the popupContent view.
 * Clickable items go to the caller's listener, which receives the tapped view, and dismissal plays
 * a reverse animation before the window actually closes.
 */
package by.dramebex.lot.detail

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import by.dramebex.ViewIds
import by.dramebex.analytics.promoColorStateList
import by.dramebex.app.R
import by.dramebex.feed.update.canDelete
import by.dramebex.feed.update.canEdit
import by.dramebex.feed.update.canQuestion
import by.dramebex.feed.update.isOwnLot
import by.dramebex.models.Lot
import by.dramebex.models.PromoLotState
import by.dramebex.profile.AnotherProfileActivity
import bz.cyleria.libs.AppAccessor
import bz.cyleria.libs.activity
import bz.cyleria.libs.getStringFormatted
import bz.cyleria.libs.onSize
import bz.cyleria.libs.setVisibleBy

internal object LotDetailPopup {

    /**
     * Owners see the "gave" item only while buttonActive is true and status is not 4, and always
     * see "give another"; other users see "got" whenever status is not 4, plus "not take". For
     * example, an own lot with status 4 shows only "give another".
     */
    fun createMoreMenu(anchor: View, lot: Lot, clickListener: (View) -> Unit): PopupWindow =
        anchor.activity!!.let {
            val contentView = LayoutInflater.from(it).inflate(R.layout.popup_lot_detail_more, null)
            val popupContent = showPopup(it, contentView)
            val iGiveLot = contentView.findViewById<TextView>(ViewIds.i_gave_lot)
            val iGotLot = contentView.findViewById<TextView>(ViewIds.i_got_lot)
            val giveAnother = contentView.findViewById<TextView>(ViewIds.give_another)
            val notTake = contentView.findViewById<TextView>(ViewIds.not_take)
            arrayOf(iGiveLot, iGotLot, giveAnother, notTake).forEach { view ->
                view.setOnClickListener(clickListener)
            }
            lot.run {
                val isOwn = lot.isOwnLot
                iGiveLot.setVisibleBy(isOwn && buttonActive && status != 4)
                iGotLot.setVisibleBy(!isOwn && status != 4)
                giveAnother.setVisibleBy(isOwn)
                notTake.setVisibleBy(!isOwn)
                if (!isOwn) {
                    // When buttonActive is false the "got" item is only dimmed to half opacity; it
                    // keeps its click listener and stays tappable.
                    iGotLot.alpha = if (buttonActive) 1f else 0.5f
                }
            }
            return@let popupContent
        }

    /**
     * Returns an already-shown seller card; delete, edit and question appear according to the
     * lot's canDelete, canEdit and canQuestion checks, and complain appears only on other users'
     * lots.
     */
    fun createMenuPopup(anchor: View, lot: Lot, clickListener: (View) -> Unit): PopupWindow =
        anchor.activity!!.let {
            val contentView = LayoutInflater.from(it).inflate(R.layout.popup_lot_detail_menu, null)
            val popupContent = showPopup(it, contentView)

            contentView.findViewById<View>(R.id.popupContent).let {
                it.findViewById<TextView>(ViewIds.userName).text = lot.user.username
                // The count both selects the plural form and fills its placeholder, so a count of
                // 3 yields the form for 3 with 3 substituted into it.
                val giftCount = lot.user.givenCount.let { count ->
                    AppAccessor.getApplication().resources.getQuantityString(R.plurals.lot_count, count, count)
                }
                it.findViewById<TextView>(ViewIds.userGiven).text = getStringFormatted(R.string.given_format, giftCount)

                it.findViewById<RatingBar>(ViewIds.rating).run {
                    rating = lot.user.rating
                    if (lot.user.vip) {
                        // Only VIP sellers get the promo tint on their stars; everyone else keeps
                        // the layout's default tint.
                        progressTintList = promoColorStateList
                    }
                }
                it.findViewById<TextView>(ViewIds.reviewCount).text = "(${lot.user.reviewsCount})"
                val delete = it.findViewById<TextView>(ViewIds.delete)
                delete.setVisibleBy(lot.canDelete())
                delete.setOnClickListener(clickListener)
                val complain = it.findViewById<TextView>(ViewIds.complain)
                complain.setVisibleBy(!lot.isOwnLot)
                complain.setOnClickListener(clickListener)
                val edit = it.findViewById<TextView>(ViewIds.edit)
                edit.setVisibleBy(lot.canEdit())
                edit.setOnClickListener(clickListener)
                val question = it.findViewById<TextView>(ViewIds.question)
                question.setVisibleBy(lot.canQuestion())
                question.setOnClickListener(clickListener)
                it.findViewById<LinearLayout>(ViewIds.popupCard).apply {
                    clipToOutline = true
                }
                it.findViewById<LinearLayout>(ViewIds.userContainer).setOnClickListener {
                    // Here it is the tapped container view, whose context starts the profile
                    // screen before the card animates closed.
                    AnotherProfileActivity.start(it.context, lot.user.id)
                    popupContent.dismiss()
                }
            }

            return@let popupContent
        }

    /**
     * Favorites are written once from lot.likes, while clicks, views and participants follow
     * liveData until the popup is dismissed.
     */
    fun createDiagramPopup(anchor: View, lot: Lot, liveData: LiveData<PromoLotState>): PopupWindow =
        anchor.activity!!.let {
            val contentView = LayoutInflater.from(it).inflate(R.layout.popup_lot_detail_diagram, null).apply {
                // Aligns the card's left margin with anchor.left, which is measured in the
                // anchor's own parent, not on screen; the cast throws if popupContent's layout
                // params are not margin params.
                val params = findViewById<View>(R.id.popupContent).layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = anchor.left
            }

            val favorites = contentView.findViewById<TextView>(ViewIds.promoStateFavorites).apply {
                text = lot.likes.toString()
            }
            val clicks = contentView.findViewById<TextView>(ViewIds.promoStateClicks)
            val views = contentView.findViewById<TextView>(ViewIds.promoStateViews)
            val participants = contentView.findViewById<TextView>(ViewIds.promoStateParticipants)
            val popupContent = showPopup(it, contentView)

            val valueEventListener = object : Observer<PromoLotState> {
                // A null state shows "?" in every visible counter. The clicks row appears only
                // when the lot has a promo link, and participants appears only for type "viral";
                // on a viral lot with a null state, views and participants both read "?".
                override fun onChanged(it: PromoLotState?) {
                    if (lot.promoParams?.link != null) {
                        clicks.setVisibleBy(true)
                        clicks.text = it?.linkClicks?.toString() ?: "?"
                    } else {
                        clicks.setVisibleBy(false)
                    }
                    views.text = it?.views?.toString() ?: "?"
                    if (lot.type == "viral") {
                        participants.setVisibleBy(true)
                        participants.text = it?.participants?.toString() ?: "?"
                    } else {
                        participants.setVisibleBy(false)
                    }
                }
            }
            // observeForever is not tied to any lifecycle, so updates keep arriving until the
            // observer is removed; if liveData already holds a value, it is delivered straight
            // away.
            liveData.observeForever(valueEventListener)

            // The overridden dismiss calls super.dismiss only when the exit animation ends, so the
            // observer is removed after the popup has finished closing.
            popupContent.setOnDismissListener {
                liveData.removeObserver(valueEventListener)
            }

            return@let popupContent
        }

    fun showPopup(act: Activity, content: View, startXPoint: Float = 0f, startYPoint: Float = 0f): PopupWindow {
        // Both offsets are shared by the entry lambda and dismiss, so the exit slides back to the
        // point the entry started from.
        var startXPoint = 0f
        var startYPoint = 0f
        val popupContent = content.findViewById<View>(R.id.popupContent)
        val popupCard = popupContent.findViewById<View>(R.id.popupCard).apply {
            clipToOutline = true
        }
        val arrow = popupContent.findViewById<View>(R.id.arrow)
        // Zero scale hides the content until the size callback has set the pivot and started the
        // grow animation.
        content.apply {
            scaleX = 0f
            scaleY = 0f
        }
        // Once laid out, grow the popup out of its arrow, sliding in from the side the arrow points to
        popupContent.onSize({
            content.apply {
                // The pivot is the arrow's centre in content coordinates: popupContent's offset
                // plus the arrow's offset within its parent plus half its size. For example, left
                // 20, arrow left 100 and width 16 give pivotX 128.
                pivotX = popupContent.left + arrow.left + (arrow.width / 2f)
                pivotY = popupContent.top + arrow.top + (arrow.height / 2f)
                // The first matching edge wins: an arrow on the right edge starts 1.5 arrow widths
                // to the right, one on the bottom 1.5 heights lower, one on the top 1.5 heights
                // higher, and otherwise there is no offset. For example, a 16-pixel-wide arrow on
                // the right starts at translationX 24.
                when {
                    arrow.right == popupContent.width -> {
                        startXPoint = arrow.width * 1.5f
                    }
                    arrow.bottom == popupContent.height -> {
                        startYPoint = arrow.height * 1.5f
                    }
                    arrow.top == 0 -> {
                        startYPoint = arrow.height * -1.5f
                    }
                }
                translationX = startXPoint
                translationY = startYPoint
                animate().apply {
                    duration = 150
                    interpolator = DecelerateInterpolator()
                    translationX(0f)
                    translationY(0f)
                    scaleX(1f)
                    scaleY(1f)
                }
            }
        })

        return object : PopupWindow(act) {
            // Makes repeated dismiss calls, such as an outside tap and an item click together,
            // no-ops while the 150 ms exit runs.
            private var dismissed = false

            override fun dismiss() {
                if (dismissed) {
                    return
                }
                dismissed = true
                content.animate().apply {
                    duration = 150
                    interpolator = AccelerateInterpolator()
                    translationX(startXPoint)
                    translationY(startYPoint)
                    scaleX(0f)
                    scaleY(0f)
                    alpha(0f)
                    withEndAction {
                        super.dismiss()
                    }
                }
            }
        }.apply {
            val hitRect = Rect()
            // Zero turns off the window's own animation, so only the view animation above plays.
            animationStyle = 0
            contentView = content
            // A full-window popup with a transparent background receives every touch, including
            // those outside the card, so the interceptor below can detect them.
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(0x00000000))
            isFocusable = true
            // On a press outside popupContent's hit rect, the interceptor removes itself and
            // dismisses; returning false lets every event continue to the popup's views as usual.
            setTouchInterceptor(View.OnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    popupContent.getHitRect(hitRect)
                    if (!hitRect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                        setTouchInterceptor(null)
                        dismiss()
                    }
                }
                return@OnTouchListener false
            })
            // Anchored at the top-left of the activity's decor view with no gravity, so the popup
            // covers the whole window.
            showAtLocation(act.window.decorView, Gravity.NO_GRAVITY, 0, 0)
        }
    }
}
