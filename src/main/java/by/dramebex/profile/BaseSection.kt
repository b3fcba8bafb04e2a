/*
 * Inflates R.layout.section_lots into the given ViewStub and wires the title and the horizontal
 * list in init, so constructing a section is enough to build it. Items come from the LiveData into
 * a FeedAdapter. The whole container stays hidden until a non-empty list arrives. The adapter
 * reports clicks to this object, so subclasses decide only what an item click does.
 */
package by.dramebex.profile

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.app.R
import by.dramebex.feed.adapter.FeedAdapter
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * A titled horizontal carousel of lots put in place of a ViewStub. It stays hidden while its list
 * is empty; with onShowAll the title opens the full list.
 */
abstract class BaseSection(
    lifecycleOwner: LifecycleOwner,
    title: String,
    liveData: LiveData<List<TaggedValue>>,
    viewStub: ViewStub,
    recyclerPool: RecyclerView.RecycledViewPool,
    protected val source: String? = null,
    onShowAll: (() -> Unit)? = null
) : ListAdapter.OnItemClickListener {

    /**
     * Declared before init, so it is set when init runs. A ViewStub can be inflated only once, so
     * each stub backs exactly one section.
     */
    val containerView: View = viewStub.apply { layoutResource = R.layout.section_lots }.inflate()

    private val adapter = FeedAdapter(lifecycleOwner.lifecycleScope, this, source ?: "", null)

    init {
        containerView.setVisibleBy(false)
        val titleView = findCachedViewById(R.id.sectionTitle) as TextView
        titleView.text = title
        if (onShowAll != null) titleView.setOnClickListener { onShowAll() }
        val list = findCachedViewById(R.id.sectionList) as RecyclerView
        list.layoutManager = LinearLayoutManager(containerView.context, RecyclerView.HORIZONTAL, false)
        list.setRecycledViewPool(recyclerPool)
        list.adapter = adapter
        // A null emission also hides the section.
        liveData.observe(lifecycleOwner) { items ->
            adapter.items = items
            containerView.setVisibleBy(!items.isNullOrEmpty())
        }
    }

    open fun findCachedViewById(id: Int): View? = containerView.findViewById(id)
}
