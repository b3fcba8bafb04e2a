/*
 * Turns a lot's stored bets into tagged rows for a recycler, with the loader writing fetched bets
 * into the database that this view model watches. Each database change is mapped off the main
 * thread, and a shared generation counter drops results from changes that a newer one has
 * replaced.
 */
package by.dramebex.lot.bet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import by.dramebex.database.AppDatabase
import by.dramebex.database.entity.LotBetEntity
import by.dramebex.ui.progress.LoadingLiveData
import bz.cyleria.libs.ui.recycler.TaggedValue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class LotBetsViewModel(private val lotId: Long) : ViewModel() {

    val loader: LoadingLiveData = BetsLoadingLiveData(lotId)

    val items: LiveData<List<TaggedValue>> = run {
        val f = MediatorLiveData<List<TaggedValue>>()
        val generation = AtomicInteger()

        f.addSource(AppDatabase.getInstance().dao().observeLotBets(lotId), object : Observer<List<LotBetEntity>> {
            override fun onChanged(n: List<LotBetEntity>?) {
                // Null emissions are skipped and post nothing.
                n ?: return

                // For example, if changes 1 and 2 arrive before job 1 posts, job 1 sees generation
                // 2 and drops its list.
                val gen = generation.incrementAndGet()
                GlobalScope.launch {
                    val list = n.map { TaggedValue(0, it.lotBet, it.id) }
                    synchronized(generation) {
                        if (gen == generation.get()) f.postValue(list)
                    }
                }
            }
        })

        f
    }
}
