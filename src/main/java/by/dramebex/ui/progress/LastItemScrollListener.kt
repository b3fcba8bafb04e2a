/*
 * Reports the adapter item id of the last item whenever that item shows up in a RecyclerView. Two
 * paths lead to the callback. The attach-state callback fires as soon as the view for the last
 * position is attached. checkLastItemVisible checks the current layout in a posted task. The
 * layout manager must be set before construction, and any manager other than
 * StaggeredGridLayoutManager is cast to LinearLayoutManager.
 */
package by.dramebex.ui.progress

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class LastItemScrollListener(private val recyclerView: RecyclerView, private val onLastItemVisibleListener: (Long) -> Unit) : RecyclerView.OnScrollListener(), RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Captured once at construction, so a layout manager swapped in later is not seen.
     */
    private val layoutManager : RecyclerView.LayoutManager = recyclerView.layoutManager ?: throw IllegalStateException("layoutManager == null")
    private var itemCount: Int = 0
    /**
     * Holds one slot per span; it is allocated on the first staggered check and reused after that.
     */
    private var lastPositions: IntArray? = null

    /**
     * Registering in init means attach callbacks start as soon as the listener is built.
     */
    init {
        this.recyclerView.addOnChildAttachStateChangeListener(this)
    }

    fun checkLastItemVisible() {
        // Posted so the check runs later on the UI thread's queue, not inside the caller's current
        // pass.
        recyclerView.post {
            val lastVisiblePos: Int
            if (layoutManager is StaggeredGridLayoutManager) {
                //Находим последний видимый айтем
                if (lastPositions == null) lastPositions = IntArray(layoutManager.spanCount)
                layoutManager.findLastVisibleItemPositions(lastPositions!!)
                // Takes the maximum over the spans, so spans reporting [7, 9] give 9. The value
                // stays -1 if every span reports -1.
                var t = -1
                lastPositions!!.forEach {
                    if (it > t) t = it
                }
                lastVisiblePos = t
            } else {
                lastVisiblePos = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
            itemCount = layoutManager.itemCount
            // With 10 items the callback fires only when position 9 is visible; an empty adapter
            // never fires it.
            if (itemCount > 0 && lastVisiblePos == itemCount - 1) {
                val itemId = recyclerView.adapter!!.getItemId(lastVisiblePos)
                onLastItemVisibleListener.invoke(itemId)
            }
        }
    }

    override fun onChildViewAttachedToWindow(view: View) {
        val holder = recyclerView.getChildViewHolder(view)!!
        // adapterPosition can be -1 while a change is pending, and that never equals itemCount - 1
        // when itemCount is greater than 0.
        val position = holder.adapterPosition
        itemCount = layoutManager.itemCount
        // Both this path and checkLastItemVisible can report the same item, so the callback may
        // receive the same id more than once.
        if (itemCount > 0 && position == itemCount - 1) {
            onLastItemVisibleListener.invoke(holder.itemId)
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {}
}
