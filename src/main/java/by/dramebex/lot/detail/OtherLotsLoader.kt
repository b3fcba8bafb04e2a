/*
 * Turns the lots stored for one set into a list of view rows and loads older pages as the list is
 * scrolled. A database observer rebuilds the rows each time the stored lots change, dropping
 * excluded ids and always ending the list with one progress row. The lambda given to ReloadState
 * takes the id of the last lot row and asks LotsLoadingLiveData for the lots created before it.
 * That loader writes each page to the database, which feeds the observer again. The loader's state
 * updates the progress row's loading flag, retry action and toast message.
 */
package by.dramebex.lot.detail

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import bz.cyleria.libs.showToast
import bz.cyleria.libs.ui.recycler.TaggedValue
import by.dramebex.database.AppDatabase
import by.dramebex.database.withAppDatabase
import by.dramebex.database.entity.SetObjects
import by.dramebex.database.entity.toEntity
import by.dramebex.models.Lot
import by.dramebex.ui.progress.LoadingLiveData
import by.dramebex.ui.progress.LoadingLiveData.LoadingState
import by.dramebex.ui.progress.ReloadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OtherLotsLoader(
  val scope: CoroutineScope,
  private val setId: String,
  val viewType: Int = 6,
  val clearOnRead: Boolean = true,
  val excludedIds: LongArray? = null,
  restoreState: Boolean = true,
  load: suspend (createdBefore: Long) -> Array<out Lot>
) {

  val lots: MediatorLiveData<List<TaggedValue>> = MediatorLiveData()

  private val progressState = ReloadState { lotsBindProgressState() }
  private val progressItem = TaggedValue(5, progressState, 0L)

  private val loader: LoadingLiveData = LotsLoadingLiveData(setId, load)

  init {

    // With restoreState true the loader is reset; otherwise it is marked as loading straight away.
    if (restoreState)
      loader.reset()
    else
      loader.setLoading(true)

    val retryAction: () -> Unit = { restoreProgressState() }

    lots.addSource(loader) { state: LoadingState ->
      if (state.isShowContent) progressState.itemId = null

      val message = state.message
      if (message != null && clearOnRead) {
        showToast(message)
        // The message is cleared once shown, so the same state never raises the toast twice.
        state.message = null
      }
      progressState.loading = state.isRefreshing

      progressState.retryAction = if (state.isFailed) retryAction else null
      progressState.triggerReload()
    }

    lots.addSource(AppDatabase.getInstance().dao().observeLots(setId), ItemsObserver())
  }

  fun refresh(isLoading: Boolean) = loader.setLoading(isLoading)

  private fun lotsBindProgressState() {
    // Matching on viewType skips the progress row (index 5). For rows [lot 41, lot 37, progress],
    // item is lot 37 and loadIfIdle(37) runs.
    val item = lots.value?.findLast {
      it.index == viewType
    }?.value as? Lot ?: return
    progressState.itemId = item.id

    loader.loadIfIdle(item.id)
  }

  private fun restoreProgressState() {
    progressState.itemId?.let { loader.load(it) }
  }

  private class LotsLoadingLiveData(
    val setId: String,
    private val load: suspend (createdBefore: Long) -> Array<out Lot>
  ) : LoadingLiveData() {
    override suspend fun loadData(id: Long): LoadingState {

      val items = load.invoke(id)

      withAppDatabase(true) {
        // Id 0 is the first page, so the set's old links are removed and the new page replaces
        // them.
        if (id == 0L) deleteSetObjects(setId)
        putLots(items.map { it.toEntity() })
        putSetObjects(items.map { SetObjects.create(setId, it.id) })
      }
      return LoadingState(
        isShowEmpty = items.isEmpty() && id == 0L,
        isShowContent = items.size < 20
      )
    }
  }

  private inner class ItemsObserver : Observer<List<Lot>?> {
    override fun onChanged(items: List<Lot>?) {
      if (items == null) return

      if (items.isEmpty()) {
        lots.postValue(emptyList())
        return
      }

      scope.launch {
        val filteredItems = items.filter {
          (excludedIds?.contains(it.id)) != true
        }

        // nothing left to show after filtering
        if (filteredItems.isEmpty()) {
          lots.value = emptyList()
          return@launch
        }

        // add progress item
        val newLots = filteredItems.map {
          TaggedValue(viewType, it, it.id)
        }.toMutableList().apply { add(progressItem) }

        lots.value = newLots as List<TaggedValue>
      }
    }
  }
}
