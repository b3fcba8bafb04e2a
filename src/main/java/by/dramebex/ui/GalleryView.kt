package by.dramebex.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * The lot page's photo carousel: an endless row of square rounded photos that snaps one photo at a
 * time, the centred one raised and the others shrunk.
 */
class GalleryView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), ListAdapter.OnItemClickListener {

    val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        addItemDecoration(CenterScaleDecoration())
    }
    private val adapter = CarouselAdapter(this)

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView.adapter = adapter
        PagerSnapHelper().attachToRecyclerView(recyclerView)
    }

    /** Shows the photos, the middle of the endless row centred; the same photos again keep the position. */
    fun setImages(urls: List<String>) {
        if (adapter.items?.map { it.value } == urls) return
        adapter.items = urls.mapIndexed { index, url -> TaggedValue(0, url, index.toLong()) }
        if (urls.isEmpty()) return
        recyclerView.post {
            // Photos are squares as tall as the row, so this offset centres one.
            (recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(adapter.midPosition % adapter.itemCount, (recyclerView.width - recyclerView.height) / 2)
        }
    }

    override fun onItemClick(item: TaggedValue, view: View) {
    }
}
