/*
 * Routes feed-card clicks by the clicked view's id: the card opens lot details, the karma view
 * shows bet information, and the like view toggles the like. source and sourceListCategory are
 * mutable and read at click time, so a change applies to later clicks and reaches both analytics
 * and the detail screen.
 */
package by.dramebex.feed.update

import android.view.View
import androidx.fragment.app.FragmentActivity
import by.dramebex.Repository
import by.dramebex.WebUrls
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.lot.bet.LotBetsFragment
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.Lot
import bz.cyleria.libs.activity
import bz.cyleria.libs.showToast
import bz.cyleria.libs.ui.recycler.TaggedValue

/**
 * When launchDirectly is true, the details open through startWithNavigationPoint with a built
 * intent instead of LotDetailActivity.start.
 */
class LotFeedClickHandler(var source: String?, private val launchDirectly: Boolean = false) :
    FeedItemClickListener {
    var sourceListCategory: String? = null

    override fun onItemClick(item: TaggedValue, view: View) {
        // The view must sit inside a FragmentActivity or this cast throws.
        val activity = view.activity as FragmentActivity
        when (view.id) {
            R.id.card -> {
                Analytics.logEvent(
                    "Show Lot Detail Pressed",
                    mapOf(
                        "source" to source,
                        "source_list_category" to sourceListCategory,
                        "lot_id" to item.id
                    )
                )
                if (launchDirectly) {
                    activity.startWithNavigationPoint(
                        LotDetailActivity.createIntent(
                            activity, item.id, sourceListCategory
                        )
                    )
                } else {
                    LotDetailActivity.start(view.context, item.id, sourceListCategory)
                }
            }
            R.id.karma -> {
                if (WebUrls.extendedMode) {
                    LotBetsFragment.show(activity.supportFragmentManager, item.id)
                } else {
                    // item.value must be a Lot here and in the like branch, or the cast throws.
                    LotBetsFragment.showBetInfo(activity, item.value as Lot)
                }
            }
            R.id.like -> {
                (item.value as Lot).let {
                    // Sends the inverse of the current liked flag, so a liked lot gets unliked.
                    Repository.likeLotAsync(it.id, !it.liked, source)
                }
            }
            else -> {
                showToast("FIXME")
            }
        }
    }

}
