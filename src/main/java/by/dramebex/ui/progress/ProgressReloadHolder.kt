package by.dramebex.ui.progress

import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import java.lang.ref.WeakReference
import by.dramebex.ViewIds
import by.dramebex.app.R
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * Paging row bound to a [ReloadState]: a spinner while loading, a reload button after a failure.
 * horizontal is for rows of a horizontal list (full height, own width).
 */
class ProgressReloadHolder @JvmOverloads constructor(parent: ViewGroup, horizontal: Boolean = false) :
    ListAdapter.ViewHolder<ReloadState>(parent, R.layout.item_list_progress_reload) {

    private val progress = itemView.findViewById<ProgressBar>(ViewIds.progress)!!
    private val reload = itemView.findViewById<Button>(ViewIds.reload)!!

    init {
        if (horizontal) itemView.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        reload.setOnClickListener { data.retryAction?.invoke() }
    }

    override fun bind(item: TaggedValue) {
        val state = data
        state.holder = WeakReference(this)
        render(state)
        state.onBind()
    }

    internal fun render(state: ReloadState) {
        // A recycled row may show another state by now.
        if (itemView.tag == null || data !== state) return
        progress.setVisibleBy(state.loading)
        reload.setVisibleBy(!state.loading && state.retryAction != null)
    }
}
