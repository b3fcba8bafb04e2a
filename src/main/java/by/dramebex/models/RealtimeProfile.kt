/*
 * Carries a profile's live counters and flags, such as karma, held karma, message and notification
 * counts, with optional nested casino, free-auction and popup data. Only popups has a default,
 * which is null.
 */
package by.dramebex.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class RealtimeProfile(
    val favorites: Boolean,
    val karma: Int,
    val karmaHold: Int,
    val promotionBonusKarma: Int,
    val newMessage: Boolean,
    val newMessageCount: Int,
    val newNotification: Boolean,
    val importantNotificationCount: Int,
    val lastImportant: Int,
    val casino: Casino?,
    val freeAuction: FreeAuction?,
    val popups: List<Popup>? = null
) {

    @Parcelize
    data class Popup(
        val image: String?,
        val title: String?,
        val subtitle: String?,
        val message: String?,
        val button: String?,
        val action: String?
    ) : Parcelable

    data class FreeAuction(
        val freeStartAt: Int
    )

    /**
     * Casino keeps four Int start times: free and paid ones for lots, and free and paid ones
     * without.
     */
    data class Casino(
        val lotFreeStartAt: Int,
        val lotPayStartAt: Int,
        val freeStartAt: Int,
        val payStartAt: Int
    )

    /**
     * Settings pairs an Int version with an optional list of answers, each holding an id and
     * nullable text.
     */
    data class Settings(
        val version: Int,
        val answers: List<Answer>?
    ) {
        data class Answer(
            val id: Long,
            val text: String?
        )
    }
}
