/*
 * Adapts a nullable list of TaggedValue to a RecyclerView, taking each row's id from the item's id
 * and its view type from the item's index. Binding stores the item in the row view's tag before
 * calling the holder's bind. The shared click listener and the holder's item and data accessors
 * read it back from that tag, so they depend on binding having run. Clicks pass through the
 * overridable onItemClick to the optional listener.
 */
package bz.cyleria.libs.ui.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

abstract class ListAdapter(
    private val listener: OnItemClickListener? = null
) : RecyclerView.Adapter<ListAdapter.ViewHolder<*>>() {

    var items: List<TaggedValue>? = null
        set(value) {
            field = value
            // Any assignment, even of the same list or null, redraws every row because no diff is
            // computed.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items?.size ?: 0

    override fun getItemId(position: Int): Long {
        return items?.getOrNull(position)?.id ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        return items?.getOrNull(position)?.index ?: -1
    }

    protected open fun onItemClick(item: TaggedValue, view: View) {
        listener?.onItemClick(item, view)
    }

    // The clicked view carries its bound item in its tag
    protected val clickListener: View.OnClickListener = View.OnClickListener { v ->
        onItemClick(v.tag as TaggedValue, v)
    }

    override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) {
        // RecyclerView binds only positions below getItemCount, which is zero while items is null,
        // so the non-null assertion holds.
        items!![position].let { item ->
            holder.itemView.tag =item
            holder.bind(item)
        }
    }


    init {
        // Stable ids make the item id the identity, so ids must be unique within one
        // list.
        setHasStableIds(true)
    }

    abstract class ViewHolder<T>(
        view: View,
        listener: View.OnClickListener? = null
    ) : RecyclerView.ViewHolder(view), LayoutContainer {
        private val rootView = itemView
        override val containerView: View? get() = rootView

        init {
            if (listener != null) {
                itemView.setOnClickListener(listener)
            }
        }

        /**
         * Inflates with attachToRoot false so that RecyclerView, not this call, attaches the row
         * to the parent.
         */
        constructor(
            parent: ViewGroup,
            layout: Int,
            listener: View.OnClickListener? = null
        ) : this(
            LayoutInflater.from(parent.context)
                .inflate(layout, parent, false),listener
        )

        val item get() = itemView.tag as TaggedValue
        val data get() = item.value as T

        abstract fun bind( item: TaggedValue)
    }

    interface OnItemClickListener {
        fun onItemClick(item: TaggedValue, view: View)
    }
}
