/*
 * Builds the flat row list for lots grouped by status and publishes it, with a DiffUtil result,
 * through the items LiveData. Each group's lots come from its own database observer, and the
 * loading LiveData fills the header counts. Both sources call updateItems, which waits 200 ms,
 * cancels any pending rebuild and publishes a new FeedSection. Expanding a collapsed group, or
 * binding an idle progress row, requests more lots for that group from the repository.
 */
package by.dramebex.feed.my

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.ui.recycler.TaggedValue
import by.dramebex.Repository
import by.dramebex.analytics.appMessage
import by.dramebex.database.AppDatabase
import by.dramebex.network.Services
import by.dramebex.ui.GroupViewHolder
import by.dramebex.ui.progress.LoadingLiveData
import by.dramebex.ui.progress.ProgressViewHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal abstract class BaseMyLotsViewModel(
        val type: Services.FeedType,
        private val setIdPrefix: String
) : ViewModel() {
    private var job: Job? = null
    /**
     * Created on first access, which is the init block below, so createPages runs before any
     * subclass property initializers.
     */
    private val groups: Array<FeedPage> by lazy { createPages() }
    val loading: LoadingLiveData by lazy { LotsLoadingLiveData(type, groups, viewModelScope) }
    val items = MediatorLiveData<FeedSection>()

    abstract fun createPages(): Array<FeedPage>

    init {
        groups.forEach { group ->
            items.addSource(AppDatabase.getInstance().dao().observeLots(setIdPrefix + group.lotStatus), GroupLotsObserver(group, items, this))
        }
        // Rows are rebuilt from a loading change only when there is no message and content is to
        // be shown.
        items.addSource(loading, Observer { state -> if (state.message != null || !state.isShowContent) {} else updateItems() })
    }

    private fun buildItems(): List<TaggedValue> {
        val items = arrayListOf<TaggedValue>()
        val visibleLists = groups
            .filter { !it.lots.isNullOrEmpty() || it.header.count > 0 }
        visibleLists.forEach { g ->
            val ids = g.lots!!
            // Falls back to the number of loaded lots when no count was set, for example count 0
            // with 3 lots gives 3.
            if (g.header.count == 0) g.header.count = ids.size

            items += g.headerItem
            if (g.header.isExpanded) {
                items += ids.mapNotNull { id ->
                    when (items.find { it.id == id.id }) {
                        null -> TaggedValue(1, id, id.id)
                        else -> null
                    }
                }
                items += g.stateItem
            }
        }
        return items
    }

    internal fun updateItems() {
        // Waits until every group's observer has delivered a list.
        if (groups.any { it.lots == null }) return
        // Cancelling the pending job makes calls within 200 ms of each other collapse into one
        // rebuild.
        job?.cancel()
        job = launchInViewModel {
            delay(200)
            val items = buildItems()
            // The diff is taken against the last published rows, or against nothing on the first
            // publish.
            val oldItems = this@BaseMyLotsViewModel.items.value?.items?.toTypedArray() ?: emptyArray()
            val newItems = items.toTypedArray()
            val diff = DiffUtil.calculateDiff(FeedDiffCallback(oldItems, newItems))
            val feedItems = FeedSection(items, diff)
            this@BaseMyLotsViewModel.items.value = feedItems
        }
    }

    /**
     * Matches by identity, not equality.
     */
    fun containsGroup(data: GroupViewHolder.GroupItem) = groups.any { it.header === data }

    fun toggleGroup(data: GroupViewHolder.GroupItem) {
        val isExpanded = data.isExpanded
        data.isExpanded = !isExpanded
        updateItems()
        // Collapsing never triggers a load.
        if (isExpanded) return
        val group = try {
            groups.find { it.header === data }!!
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        val state = group.state
        // load only when idle, without an error and not yet fully loaded
        if (!state.loading && state.message == null && !state.indeterminate) loadGroupLots(group)
    }

    fun bind(state: ProgressViewHolder.State) {
        if (!state.loading && state.message == null && !state.indeterminate) {
            val group = groups.find { it.state === state }!!
            loadGroupLots(group)
        }
    }

    private fun loadGroupLots(group: FeedPage) {
        with(group.state) {
            loading = true
            // Republishes the current rows with a null diff after setting loading, so observers of
            // items see the state change; items must already hold a FeedSection.
            items.value = FeedSection(items.value!!.items, null)
            // The first page, with progress 0, uses 0; later pages use the last lot's id, for
            // example progress 1 and last id 57 gives 57.
            val toId: Long = if (progress != 0) group.lots?.lastOrNull()?.id ?: 0L else 0L
            launchInViewModel {
                try {
                    val lots = Repository.loadMyLots(type, group, toId)
                    progress += 1
                    // A page of fewer than 20 lots sets indeterminate, which stops further loads
                    // from bind and toggleGroup.
                    indeterminate = lots.size < 20
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    message = exception.appMessage()
                }

                // Cleared after both success and failure, then rows are rebuilt.
                loading = false
                updateItems()
            }
        }
    }
}
