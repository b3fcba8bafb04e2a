/*
 * Compares two snapshots of tagged chat-list rows for DiffUtil, which calls these methods with
 * positions into the two arrays. Rows pair up by id. Only rows tagged 1, which hold a Chat, can be
 * found unchanged, and then only when every shown field is equal.
 */
package by.dramebex.notifications.messages

import androidx.recyclerview.widget.DiffUtil
import by.dramebex.models.Chat
import bz.cyleria.libs.ui.recycler.TaggedValue

/** Chat list diff: rows match by id; a chat row rebinds when what it shows changed. */
class MessagesDiffCallback(private val oldItems: Array<TaggedValue>,
                           private val newItems: Array<TaggedValue>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        when (oldItems[oldItemPosition].index) {
            1 -> {
                val o = oldItems[oldItemPosition].value as Chat
                val n = newItems[newItemPosition].value as Chat
                o.status == n.status && o.updatedAt == n.updatedAt &&
                        o.unreadMessages == n.unreadMessages &&
                        o.message?.data == n.message?.data && o.message?.sender == n.message?.sender &&
                        o.lot.description == n.lot.description
            }
            // Group headers and progress rows always rebind.
            else -> false
        }
}
