/*
 * Fetches a lot's bets from the network service and stores them in the local database, then
 * reports whether loading can stop, so the displayed list comes from the database query rather
 * than the response.
 */
package by.dramebex.lot.bet

import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import by.dramebex.models.LotBet
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.ui.progress.LoadingLiveData

class BetsLoadingLiveData(val lotId: Long) : LoadingLiveData() {

    override suspend fun loadData(limit: Long): LoadingState {
        // A limit of 0 is sent as 1, so each request asks for at least one bet; a limit of 40 is
        // sent as 40.
        val bets: Array<LotBet> = Services.INSTANCE.mainService
            .getLotBets(lotId, if (limit == 0L) 1 else limit.toInt())
            .await()

        withAppDatabase {
            // Each bet is stored under this lotId, which is the key the view model's observed
            // query reads by.
            insertLotBets(*bets.map { it.toEntity(lotId) }.toTypedArray())
        }

        // fewer than a full page of 20 means there is nothing more to load
        return LoadingState(isShowContent = bets.size < 20)
    }

}
