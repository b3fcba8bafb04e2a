/*
 * Tells DiffUtil how two snapshots of tagged feed rows differ. Rows are matched by id, and the old
 * row's index tag picks how their contents are compared.
 */
package by.dramebex.feed.my

import androidx.recyclerview.widget.DiffUtil
import by.dramebex.feed.update.imageUrl
import by.dramebex.models.Lot
import bz.cyleria.libs.ui.recycler.TaggedValue

class FeedDiffCallback(private val oldItems: Array<TaggedValue>,
                       private val newItems: Array<TaggedValue>) : DiffUtil.Callback() {
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItems[oldItemPosition].id == newItems[newItemPosition].id

    /**
     * DiffUtil only asks this for pairs already matched by id. Only the old row's tag is read, so
     * a tag of 1 expects a Lot on both sides and the casts below fail otherwise.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            when (oldItems[oldItemPosition].index) {
                1 -> {
                    val o = (oldItems[oldItemPosition].value as Lot)
                    val n = (newItems[newItemPosition].value as Lot)
                    // A change in any of these fields marks the row as changed. A change only in
                    // some other Lot field leaves it as it was.
                    o.status == n.status && o.buttonActive == n.buttonActive &&
                            o.lastBet?.id == n.lastBet?.id && o.liked == n.liked &&
                            o.karma == n.karma && o.isFinish == n.isFinish &&
                            o.description == n.description && o.imageUrl == n.imageUrl &&
                            o.expiredAt == n.expiredAt
                }
                // Tags 2 and 3 always report a change, so those rows are rebound on every diff.
                // Every other tag never reports one.
                2, 3 -> false
                else -> true
            }

    override fun getOldListSize() = oldItems.size
}
