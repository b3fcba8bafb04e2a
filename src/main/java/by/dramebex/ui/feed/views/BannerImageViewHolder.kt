/*
 * Binds a feed banner that shows a single image with a placeholder and hides the close button. A
 * tap opens the item's action link through LinkOpener. If there is no action but prizes exist, the
 * tap starts the casino in promo mode instead. Each bind makes the row clickable only when one of
 * those two paths applies.
 */
package by.dramebex.ui.feed.views

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import by.dramebex.activity.MainActivity
import by.dramebex.app.R
import by.dramebex.karma.casino.Casino
import by.dramebex.models.Prize
import clicks.setDebouncedClickListener
import core.ViewIds
import images.load
import links.LinkOpener
import lists.BaseListAdapter
import lists.ListItem
import utils.findActivity
import utils.setVisible

class BannerImageViewHolder(parent: ViewGroup) :
    BaseListAdapter.ViewHolder<BannerImageViewHolder.Data>(parent, R.layout.item_list_banner_image_app_config) {
    private val views: MutableMap<Int, View> = mutableMapOf()

    init {
        findView<ImageButton>(ViewIds.close).setVisible(false)
        // The action takes precedence over prizes. Only one of the two paths runs per tap.
        itemView.setDebouncedClickListener {
            val action = item.action
            val prizes = item.prizes
            if (!action.isNullOrEmpty()) {
                // The third argument tells whether the host activity is a MainActivity, and
                // "feed_banner" is passed as the source.
                LinkOpener.open(it.context, action, it.findActivity() is MainActivity, "feed_banner")
            } else if (!prizes.isNullOrEmpty()) {
                Casino.startCasino(it.findActivity() as FragmentActivity, Casino.Mode.PromoMode("banner"))
            }
        }
    }

    override fun bind(listItem: ListItem) {
        findView<ImageView>(ViewIds.image).load(
            item.image,
            placeholder = R.drawable.banner_image_placeholder,
        )

        // An action that is null or blank does not count, so without prizes the row is left
        // unclickable.
        itemView.isClickable = !item.action.isNullOrBlank() || !item.prizes.isNullOrEmpty()
    }

    /**
     * Lookups go through containerView. When it or the id yields nothing, nothing is cached and
     * the next call tries again.
     */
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

    /**
     * Only image is required; action and prizes may be null.
     */
    @Keep
    class Data(val image: String, val action: String?, val prizes: Array<Prize>?)
}
