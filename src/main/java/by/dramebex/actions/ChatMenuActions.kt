package by.dramebex.actions

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import by.dramebex.saveLot
import by.dramebex.models.Lot
import by.dramebex.network.Services
import by.dramebex.network.await
import by.dramebex.network.exceptionHandler
import by.dramebex.network.request.LotConfirmRequest
import by.dramebex.ui.showComplainDialog
import bz.cyleria.libs.runOnMainThread
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lot actions of the lot page and the chat menu. Each sends its request and stores the lot the
 * server answers with, so screens observing the lot update; failures go to the shared handler.
 */
object ChatMenuActions {

    suspend fun deleteLot(lot: Lot) = saveLot(Services.INSTANCE.mainService.deleteLot(lot.id).await())

    /** The owner passes the lot to the next bettor. */
    fun giveAnother(activity: FragmentActivity, scope: CoroutineScope, lot: Lot) =
        send(activity, scope) { Services.INSTANCE.mainService.changeWinner(LotConfirmRequest(lot.id)).await() }

    /** The winner declines the lot, which passes to the next bettor. */
    fun markNotTaken(activity: FragmentActivity, scope: CoroutineScope, lot: Lot) = giveAnother(activity, scope, lot)

    fun markLotGiven(activity: FragmentActivity, scope: CoroutineScope, lot: Lot) =
        send(activity, scope) { Services.INSTANCE.mainService.triggerLot(LotConfirmRequest(lot.id)).await() }

    fun markLotReceived(activity: FragmentActivity, scope: CoroutineScope, lot: Lot) = markLotGiven(activity, scope, lot)

    /** The winner complains about the lot of the chat with its owner. */
    fun complainInChat(activity: Activity, lot: Lot, chatId: Long?) = activity.showComplainDialog(lot.id)

    fun complainLot(activity: Activity, lotId: Long) = activity.showComplainDialog(lotId)

    private fun send(activity: FragmentActivity, scope: CoroutineScope, request: suspend () -> Lot) {
        activity.showProgress()
        scope.launch(exceptionHandler) { saveLot(request()) }
            .invokeOnCompletion { runOnMainThread { activity.hideProgress() } }
    }
}
