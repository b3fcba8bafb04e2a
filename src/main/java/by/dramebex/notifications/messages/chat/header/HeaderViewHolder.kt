/*
 * Shows a chat header with the user's avatar, name and last-visit label, plus an explanatory text
 * that is either collapsed or expanded and differs depending on whether the lot is the user's own.
 * bind fills the views from data, and tapping the text flips the expanded flag, animates the
 * layout change and picks the matching prebuilt text. An attach listener runs a main-thread
 * coroutine that refreshes the last-visit label every 20 seconds, and detaching cancels it.
 */
package by.dramebex.notifications.messages.chat.header

import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionManager
import by.dramebex.analytics.DateFormatter
import by.dramebex.analytics.getAttrColor
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.feed.update.isOwnLot
import by.dramebex.notifications.messages.chat.ChatScreenState
import bz.cyleria.libs.getString2
import bz.cyleria.libs.parentViewGroup
import bz.cyleria.libs.toDp
import cyleria.libs.ui.append
import cyleria.libs.ui.color
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import bz.cyleria.libs.visibleText
import kotlinx.android.synthetic.main.item_list_chat_header.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HeaderViewHolder(
	parent: ViewGroup,
	clickListener: View.OnClickListener) :
	ListAdapter.ViewHolder<ChatScreenState>(parent, R.layout.item_list_chat_header) {

	/**
	 * bind never resets this, so a reused holder keeps the toggle state of its previous item.
	 */
	private var expanded = false
	/**
	 * Non-null only while the refresh loop runs; detaching sets it back to null so the next attach
	 * starts a fresh loop.
	 */
	private var job: Job? = null

	private val ownerBaseText = parent.resources.getText(R.string.chat_header_owner_base_text)
	private val winnerBaseText = parent.resources.getText(R.string.chat_header_winner_base_text)
	private val moreText: CharSequence = getString2(R.string.more_suffix)
		.color(itemView.context.getAttrColor(android.R.attr.textColorSecondary))
	/**
	 * Collapsed texts are the base text plus the secondary-coloured "more" suffix; expanded ones
	 * add ".\n\n" and the extra text. All four are built once per holder.
	 */
	private val ownerCollapsed: CharSequence = ownerBaseText.append(moreText)
	private val ownerExpanded: CharSequence = ownerBaseText.append(".\n\n").append(parent.resources.getText(R.string.chat_header_owner_expand_text))
	private val winnerCollapsed: CharSequence = winnerBaseText.append(moreText)
	private val winnerExpanded: CharSequence = winnerBaseText.append(".\n\n").append(parent.resources.getText(R.string.chat_header_winner_expand_text))

	/**
	 * An expanded state is checked first, so expanded and not own gives winnerExpanded, while
	 * collapsed and own gives ownerCollapsed.
	 */
	private fun updateText() {
		val isOwn = data.lot.isOwnLot
		val text = when {
			expanded and isOwn  -> ownerExpanded
			expanded            -> winnerExpanded
			isOwn               -> ownerCollapsed
			else                -> winnerCollapsed
		}
		// The local val shadows the view, hence the explicit receiver.
		this.text.text = text
	}

	override fun bind(listItem: TaggedValue) {
		userContainer.also {
			// The tag carries the item so the shared click listener can tell which header was
			// tapped.
			it.tag = listItem
		}

		avatar.also {
			it.loadImage(data.user.avatar, 60.toDp())
		}
		name.also {
			it.text = data.user.username
		}
		phone.also {
			it.visibleText = null
		}
		val lastVisit = data.user.lastVisit
		info.also { text ->
			text.visibleText = DateFormatter.formatLastVisit(lastVisit)
		}

		updateText()
	}

	init {
		userContainer.setOnClickListener(clickListener)
		text.setOnClickListener {
			expanded = !expanded
			// This needs the item view to sit inside a parent; the transition animates the whole
			// parent's relayout.
			TransitionManager.beginDelayedTransition(itemView.parentViewGroup!!)
			updateText()
		}

		itemView.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
			override fun onViewAttachedToWindow(v: View) {
				// Skips launching a second loop while one already exists.
				if (job != null) return

				// refreshes the last visit label every 20 seconds while attached
				job = GlobalScope.launch(Dispatchers.Main) {
					if (!isActive) return@launch
					// The first refresh waits, since bind has just set the label.
					delay(20_000)
					while (true) {
						info.also { text ->
							text.visibleText = DateFormatter.formatLastVisit(data.user.lastVisit)
						}
						if (!isActive) return@launch
						delay(20_000)
					}
				}
			}

			override fun onViewDetachedFromWindow(v: View) {
				job?.cancel()
				job = null
			}
		})

	}
}
