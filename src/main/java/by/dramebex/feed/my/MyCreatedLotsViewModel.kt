package by.dramebex.feed.my

import by.dramebex.app.R
import by.dramebex.Repository
import by.dramebex.network.Services
import by.dramebex.ui.AltColorPair
import by.dramebex.ui.GroupViewHolder
import by.dramebex.ui.progress.ProgressViewHolder
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInViewModel
import kotlinx.coroutines.b1
import kotlinx.coroutines.channels.consumeEach

/**
 * Each lot-created event triggers a full refresh of every page. The event's lot id is not used.
 */
class MyCreatedLotsViewModel : FeedViewModel(Services.FeedType.create, "FEED_MY_") {
    init {
        // Reload the feed whenever a new lot has been created
        launchInViewModel(b1.c()) {
            // consumeEach keeps this coroutine suspended for as long as the channel stays open, so
            // events are handled one at a time.
            Repository.lotCreatedChannel2.consumeEach { lotId ->
                feedState().refresh()
            }
        }
    }

    /**
     * Page ids are deliberately not in numeric order, so array position, not id, sets the sequence
     * of groups. Only the first three headers get an AltColorPair. The last page omits
     * visible=true and so takes FeedPage's default.
     */
    override fun createFeedItems() = arrayOf(
            FeedPage("0",
                    GroupViewHolder.GroupItem(getString2(R.string.group_retry), AltColorPair()),
                    ProgressViewHolder.State(onBind = ::bind), visible = true),
            FeedPage("2",
                    GroupViewHolder.GroupItem(getString2(R.string.group_meeting), AltColorPair()),
                    ProgressViewHolder.State(onBind = ::bind), visible = true),
            FeedPage("4",
                    GroupViewHolder.GroupItem(getString2(R.string.group_get_confirm), AltColorPair()),
                    ProgressViewHolder.State(onBind = ::bind), visible = true),
            FeedPage("5",
                    GroupViewHolder.GroupItem(getString2(R.string.group_waiting_karma)),
                    ProgressViewHolder.State(onBind = ::bind), visible = true),
            FeedPage("11",
                    GroupViewHolder.GroupItem(getString2(R.string.group_moderation)),
                    ProgressViewHolder.State(onBind = ::bind), visible = true),
            FeedPage("1",
                    GroupViewHolder.GroupItem(getString2(R.string.group_waiting_winner)),
                    ProgressViewHolder.State(onBind = ::bind), visible = true),
            FeedPage("3",
                    GroupViewHolder.GroupItem(getString2(R.string.group_given)),
                    ProgressViewHolder.State(onBind = ::bind)),
    )
}
