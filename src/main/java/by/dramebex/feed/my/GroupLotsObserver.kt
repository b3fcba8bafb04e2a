/*
 * Stores each emitted lot list, possibly null, on its group and asks the view model to rebuild,
 * which waits until no group's list is null.
 */
package by.dramebex.feed.my

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import by.dramebex.models.Lot

internal class GroupLotsObserver(private val group: FeedPage, itemsLiveData: MediatorLiveData<FeedSection>, private val viewModel: BaseMyLotsViewModel) : Observer<List<Lot>?> {
    override fun onChanged(lots: List<Lot>?) {
        group.lots = lots
        viewModel.updateItems()
    }
}
