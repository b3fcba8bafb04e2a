/*
 * Binds one notification's data to its row: message, image, optional icon, date, optional button
 * and a nested gallery list. The constructor casts its parent to a RecyclerView whose adapter is a
 * BaseListAdapter, so the holder only works inside such a list. Construction wires the button
 * click, then gives the gallery an adapter whose holders are made by the host adapter, along with
 * the host's recycled view pool. bind then fills every view from getData(). All view lookups go
 * through findCachedView.
 */
package by.dramebex.notifications.new_

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import bz.cyleria.libs.ui.CircleImageView
import com.google.android.material.button.MaterialButton
import common.isDisplayed
import common.setTextOrGone
import common.setVisible
import core.ViewIds
import display.DateFormatter
import display.loadImage
import recycler.BaseListAdapter
import recycler.ListItem

class NotificationNewViewHolder(
  parent: ViewGroup,
) : BaseListAdapter.BaseViewHolder<NotificationNewViewHolder.Data>(
  parent,
  R.layout.item_list_notif0,
  BaseListAdapter.clickListener()
) {
  @Keep
  class Data(
    val id: Long,
    val message: String,
    val createdAt: Int,
    val image: String,
    val icon: String?,
    val action: String,
    val button: String?,
    val gallery: List<String>?
  ) {
    /**
     * Marked transient, so serializers that honour the JVM flag skip it. bind hands it to the
     * gallery adapter unchanged, null included.
     */
    @Transient
    var galleryItems: List<ListItem>? = null
  }

  /**
   * Filled lazily: each id is looked up once and then served from here for the holder's lifetime.
   */
  private val viewCache = mutableMapOf<Int, View>()

  init {
    findCachedView<MaterialButton>(ViewIds.button).setOnClickListener(BaseListAdapter.clickListener())
    (parent as RecyclerView).run {
      // The gallery reuses the view holders of the list that hosts this item
      (adapter as BaseListAdapter).run {
        // The gallery gets its own adapter, but every gallery holder is created by the hosting
        // list's adapter.
        findCachedView<RecyclerView>(ViewIds.galleryList).adapter =
          BaseListAdapter.ofFactory(
            viewHolderCreator = ViewHolderCreator(
              adapter = this
            )
          )
      }
      // Shares the parent list's pool, so gallery holders made by the same adapter can be recycled
      // across both lists.
      findCachedView<RecyclerView>(ViewIds.galleryList).setRecycledViewPool(
        recycledViewPool
      )
    }
  }

  override fun bind(listItem: ListItem) {
    val data = getData()
    findCachedView<TextView>(ViewIds.message).text = data.message
    findCachedView<CircleImageView>(ViewIds.image)
      .loadImage(
        data.image,
        findCachedView<CircleImageView>(ViewIds.image).maxWidth
      )
    findCachedView<CircleImageView>(ViewIds.icon)
      .loadImage(
        data.icon,
        findCachedView<CircleImageView>(ViewIds.icon).maxWidth
      )
    findCachedView<CircleImageView>(ViewIds.icon).setVisible(
      data.icon.isNullOrBlank().not()
    )
    // createdAt is in seconds. toLong() comes before the multiply because Int would overflow:
    // 3_000_000 * 1000 is already past Int's maximum of 2_147_483_647.
    findCachedView<TextView>(ViewIds.date).text = DateFormatter.format(
      data.createdAt.toLong() * 1000
    )
    findCachedView<MaterialButton>(ViewIds.button).setTextOrGone(data.button)
    // When the button is displayed, the row itself stops being clickable.
    itemView.isClickable = findCachedView<MaterialButton>(ViewIds.button).isDisplayed().not()
    (findCachedView<RecyclerView>(ViewIds.galleryList).adapter as BaseListAdapter).setItems(data.galleryItems)
  }

  /**
   * A failed lookup is not stored, so a missing id is searched again on every call.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : View> findCachedView(
    id: Int
  ): T = (viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }) as T

  /**
   * Adapts the (type, parent) function shape to onCreateViewHolder, which takes its arguments in
   * the opposite order.
   */
  private class ViewHolderCreator(
    private val adapter: BaseListAdapter
  ) : (Int, ViewGroup) -> BaseListAdapter.BaseViewHolder<*> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
      type: Int,
      parent: ViewGroup
    ) = adapter.onCreateViewHolder(
      parent,
      type
    ) as BaseListAdapter.BaseViewHolder<*>
  }
}
