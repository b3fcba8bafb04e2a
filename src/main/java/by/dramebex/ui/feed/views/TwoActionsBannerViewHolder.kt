/*
 * Shows a feed banner with an optional image, a message that expands on tap and up to two buttons
 * that each open a link. The init block sets up click handlers once per holder, and bind only
 * writes item data into the views. Each button's link is stored in its tag by bind and read by the
 * shared listener at click time, so a click opens the link of the item last bound. All view
 * lookups go through a per-holder cache.
 */
package by.dramebex.ui.feed.views

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.Keep
import adapter.BaseListAdapter
import adapter.ListItem
import by.dramebex.activity.MainActivity
import by.dramebex.app.R
import by.dramebex.ui.ExpandTextView
import clicks.setDebouncedClickListener
import com.google.android.material.button.MaterialButton
import extensions.findActivity
import extensions.parentViewGroup
import extensions.setTextOrGone
import extensions.setVisible
import ids.ViewIds
import images.loadImage
import links.LinkOpener
import transitions.ViewGroupUtils

class TwoActionsBannerViewHolder(
	parent: ViewGroup,
) : BaseListAdapter.BaseViewHolder<TwoActionsBannerViewHolder.Data>(
	parent, R.layout.item_list_two_actions_banner
) {

	/**
	 * Maps view ids to views already found in containerView; findCachedView fills it lazily and it
	 * lives as long as the holder.
	 */
	private val viewCache: MutableMap<Int, View> = mutableMapOf()

	init {
		findCachedView<ExpandTextView>(ViewIds.message).setDebouncedClickListener {
			// The parent is asserted non-null, so a tap while the item has no parent view group
			// would throw.
			val vg = itemView.parentViewGroup()!!
			// Starting the transition before toggling lets the parent animate the height change
			// from expanding or collapsing.
			ViewGroupUtils.beginDelayedTransition(vg)
			findCachedView<ExpandTextView>(ViewIds.message).setExpanded(
				!findCachedView<ExpandTextView>(ViewIds.message).isExpanded()
			)
		}

		// Opens the link stored in the clicked button's tag
		val linkClickListener: (View) -> Unit = { view ->
			val actionLink = view.tag as? String
			if (!actionLink.isNullOrBlank()) {
				val context = view.context
				// LinkOpener is told whether the button sits inside MainActivity, and the last
				// argument is a fixed source label.
				val inMainActivity = view.findActivity() is MainActivity

				LinkOpener.open(context, actionLink, inMainActivity, "two_action_banner")
			}
		}

		// Both buttons share one listener, so which link opens depends only on the tag that bind
		// set.
		findCachedView<MaterialButton>(ViewIds.buttonPrimary).setDebouncedClickListener(listener = linkClickListener)
		findCachedView<MaterialButton>(ViewIds.buttonSecondary).setDebouncedClickListener(listener = linkClickListener)
	}

	override fun bind(listItem: ListItem) {
		val data = requireData()
		// The image is hidden when the URL is null or blank, yet loadImage is still called with
		// that value.
		findCachedView<ImageView>(ViewIds.image).setVisible(!data.image.isNullOrBlank())
		findCachedView<ImageView>(ViewIds.image).loadImage(data.image, transformation = null)
		findCachedView<MaterialButton>(ViewIds.buttonPrimary).setTextOrGone(data.buttonPrimary)
		// A null or blank action link here makes the click listener do nothing for this button.
		findCachedView<MaterialButton>(ViewIds.buttonPrimary).tag = data.actionPrimary
		findCachedView<MaterialButton>(ViewIds.buttonSecondary).setTextOrGone(data.buttonSecondary)
		findCachedView<MaterialButton>(ViewIds.buttonSecondary).tag = data.actionSecondary
		findCachedView<ExpandTextView>(ViewIds.message).setTextOrGone(data.message)
	}

	@Keep
	data class Data(
		val image: String?,

		val message: String?,

		val buttonPrimary: String?,
		val actionPrimary: String?,

		val buttonSecondary: String?,
		val actionSecondary: String?,
	)

	// Looks views up in the container once and keeps the ones found
	@Suppress("UNCHECKED_CAST")
	private fun <T : View> findCachedView(@IdRes id: Int): T {
		var view = viewCache[id]
		/**
		 * A failed lookup is not cached, so later calls search the container again.
		 */
		if (view == null) {
			view = containerView?.findViewById<View>(id)
			if (view != null) {
				viewCache[id] = view
			}
		}
		return view as T
	}
}
