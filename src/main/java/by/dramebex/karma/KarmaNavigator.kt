package by.dramebex.karma

import android.content.Context
import by.dramebex.analytics.Analytics

/** Opens the karma page (how to get karma by inviting friends). */
object KarmaNavigator {
    fun open(context: Context) {
        KarmaGetFragment.launch(context, mode = KarmaGetFragment.Mode.INVITE)
    }
}

fun showKarma(context: Context) = KarmaNavigator.open(context)

/** Logs which karma screen opens and for which lot. */
fun onKarmaLaunch(mode: KarmaGetFragment.Mode, lotSetId: String?, lotId: Long?) {
    Analytics.logEvent(
        "Karma screen shown",
        mapOf("mode" to mode.name, "lot_set_id" to lotSetId, "lot_id" to lotId)
    )
}
