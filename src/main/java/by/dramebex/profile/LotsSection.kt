package by.dramebex.profile

import android.view.View
import android.view.ViewStub
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.lot.detail.LotDetailActivity
import bz.cyleria.libs.ui.recycler.TaggedValue

/** A lot carousel whose lots open their detail screen. */
class LotsSection(
    lifecycleOwner: LifecycleOwner,
    title: String,
    liveData: LiveData<List<TaggedValue>>,
    viewStub: ViewStub,
    recyclerPool: RecyclerView.RecycledViewPool,
    source: String? = null,
    onShowAll: (() -> Unit)? = null
) : BaseSection(lifecycleOwner, title, liveData, viewStub, recyclerPool, source, onShowAll) {

    override fun onItemClick(item: TaggedValue, view: View) {
        // The item id is the lot id.
        LotDetailActivity.start(view.context, item.id, source)
    }
}
