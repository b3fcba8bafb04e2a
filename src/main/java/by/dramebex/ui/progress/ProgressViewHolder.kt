package by.dramebex.ui.progress

import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import by.dramebex.ViewIds
import by.dramebex.app.R
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.setVisibleText
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * Last row of a paged group: a spinner while the group loads, or its error message. Binding an
 * idle row (not loading, no error, not fully loaded) asks the owner for the next page.
 */
class ProgressViewHolder @JvmOverloads constructor(parent: ViewGroup, padding: Int = 0) :
    ListAdapter.ViewHolder<ProgressViewHolder.State>(parent, R.layout.item_list_progress) {

    init {
        itemView.setPadding(itemView.paddingLeft, padding, itemView.paddingRight, padding)
    }

    override fun bind(item: TaggedValue) {
        val state = data
        itemView.findViewById<ProgressBar>(ViewIds.progressIndicator)!!.setVisibleBy(state.loading)
        itemView.findViewById<TextView>(ViewIds.progressMessage)!!.setVisibleText(state.message)
        // Posted: the owner republishes its list, which must not happen inside a layout pass.
        if (!state.loading && state.message == null && !state.indeterminate) itemView.post { state.onBind(state) }
    }

    /**
     * progress counts the pages loaded; indeterminate is set once the last page has come.
     */
    class State(
        var message: String? = null,
        var loading: Boolean = false,
        var progress: Int = 0,
        var indeterminate: Boolean = false,
        val onBind: (State) -> Unit
    )
}
