/*
 * Shows a spinning indicator under the adapter's last item while visible is set, and registers
 * itself as an item decoration when constructed. getItemOffsets reserves room under that item and
 * onDrawOver paints the spinner there. setVisible starts or stops the animation and has the
 * offsets recomputed. The spinner is attached to no view, so its callback sends redraws and frame
 * posts to the list.
 */
package by.dramebex.ui.progress

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import by.dramebex.analytics.getAttrColor
import by.dramebex.app.R
import bz.cyleria.libs.toDp

/**
 * Draws a spinner under the last item of the list while the next page loads. It adds itself to
 * the list.
 */
class ProgressDecorator(private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    /**
     * One value in pixels, used both as the reserved bottom gap and as the spinner's width and
     * height.
     */
    private val size = 48.toDp()
    private var visible = false

    private val spinner = CircularProgressDrawable(recyclerView.context).apply {
        setStyle(CircularProgressDrawable.DEFAULT)
        setColorSchemeColors(recyclerView.context.getAttrColor(R.attr.colorAccent))
        callback = object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) = recyclerView.invalidate()
            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
                // when is an uptime timestamp; subtracting the current uptime turns it into the
                // delay this call expects.
                recyclerView.postOnAnimationDelayed(what, `when` - android.os.SystemClock.uptimeMillis())
            }
            override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                recyclerView.removeCallbacks(what)
            }
        }
    }

    init {
        recyclerView.addItemDecoration(this)
    }

    fun setVisible(visible: Boolean) {
        // Repeated calls with the same value return here, so a running spinner is not restarted.
        if (this.visible == visible) return
        this.visible = visible
        if (visible) spinner.start() else spinner.stop()
        // Item offsets are cached, so this makes getItemOffsets run again and the gap opens or
        // closes.
        recyclerView.invalidateItemDecorations()
    }

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val count = parent.adapter?.itemCount ?: 0
        // No adapter or an empty one gives count 0 and so false.
        return count > 0 && parent.getChildAdapterPosition(view) == count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (visible && isLast(view, parent)) outRect.bottom = size
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!visible) return
        // Only an attached child can match, so nothing is drawn while the last item is scrolled
        // out of view.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!isLast(child, parent)) continue
            // Centred horizontally: width 1080 and size 144 give left 468.
            val left = (parent.width - size) / 2
            // Adding translationY keeps the spinner under the item while the item is animated.
            val top = child.bottom + child.translationY.toInt()
            spinner.setBounds(left, top, left + size, top + size)
            spinner.draw(c)
        }
    }
}
