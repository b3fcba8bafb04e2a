/*
 * Binds a feed filter row with a title, an optional logo, a next arrow and a subscription
 * indicator. A tap on the row goes to onFilterClick. A tap on the logo toggles a subscription to
 * the item's id and refreshes the indicator when the toggle reports back. bind decides which parts
 * show and whether they can be clicked. onSelectedChanged re-reads the subscription state each
 * time the row becomes selected.
 */
package by.dramebex.ui.feed.views

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import by.dramebex.app.R
import by.dramebex.ui.StrokeImageView
import clicks.setDebouncedClickListener
import core.ViewIds
import feed.FeedViewHolder
import feed.onFilterClick
import images.load
import lists.ListItem
import subscriptions.SubscriptionManager
import utils.findActivity

class FilterFeedViewHolder(parent: ViewGroup) :
    FeedViewHolder<FilterFeedViewHolder.Data>(parent, R.layout.item_list_feed_filter) {
    private val views: MutableMap<Int, View> = mutableMapOf()

    init {
        itemView.setDebouncedClickListener {
            onFilterClick(item, it)
        }

        // isSelected stays true for good, while isActivated carries the subscribed state.
        findView<ImageView>(ViewIds.subscribeIndicator).isSelected = true
        findView<StrokeImageView>(ViewIds.logo).setBackgroundColor(Color.WHITE)

        findView<StrokeImageView>(ViewIds.logo).setDebouncedClickListener {
            // bind makes the logo clickable only when the indicator shows, and that requires a
            // non-null id.
            val group = item.id!!

            SubscriptionManager.toggleSubscription(it.findActivity() as FragmentActivity, group, "widget_filter") {
                findView<ImageView>(ViewIds.subscribeIndicator).isActivated = SubscriptionManager.isSubscribed(group)
            }
        }
    }

    override fun bind(listItem: ListItem) {
        super.bind(listItem)

        findView<TextView>(ViewIds.title).text = item.title

        // Rows without an id cannot be clicked and hide the next arrow.
        itemView.isClickable = item.id != null

        findView<ImageView>(ViewIds.nextIndicator).isVisible = itemView.isClickable

        val logo = findView<StrokeImageView>(ViewIds.logo).apply {
            isVisible = !item.logo.isNullOrBlank()

            // The view's own maxWidth is passed as the size limit, and no placeholder is used.
            load(item.logo, maxWidth = maxWidth, placeholder = null)
        }

        findView<ImageView>(ViewIds.subscribeIndicator).apply {
            // This reads logo.isVisible, so the logo's visibility must be set first. The
            // indicator, and with it logo clicks, appear only for items of type "user" with a logo
            // and an id.
            isVisible = logo.isVisible && item.type == "user" && item.id != null
            logo.isClickable = isVisible
            // A null id shows as not subscribed.
            isActivated = item.id?.let { SubscriptionManager.isSubscribed(it) } == true
        }
    }

    override fun onSelectedChanged(selected: Boolean) {
        super.onSelectedChanged(selected)

        // Refreshing on selection picks up subscription changes made while the row was not
        // selected.
        if (selected) {
            val indicator = findView<ImageView>(ViewIds.subscribeIndicator)
            if (indicator.isVisible) {
                indicator.isActivated = item.id?.let { SubscriptionManager.isSubscribed(it) } == true
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findView(id: Int): T {
        var view = views[id]
        if (view == null) {
            view = containerView?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T
    }

    @Keep
    class Data(val title: String, val id: Long?, val text: String?, val logo: String?, val type: String?) {
        /**
         * Equality compares titles only, so id, text, logo and type are ignored.
         */
        override fun equals(other: Any?): Boolean = other is Data && other.title == title
        /**
         * The hash uses the title alone, which keeps it consistent with the title-only equals.
         */
        override fun hashCode(): Int = title.hashCode()
    }
}
