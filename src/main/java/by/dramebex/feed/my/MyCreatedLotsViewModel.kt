/*
 * Supplies the pages of the lots-created feed to BaseMyLotsViewModel and restarts loading whenever
 * a new lot is created. The seven pages each carry a string id, a group header and a progress
 * state wired to bind. The base class works from the array that createPages returns. The init
 * block only listens to the repository channel and resets loading, so a new lot causes a full
 * reload, not an insert into the list.
 */
package by.dramebex.feed.my

import by.dramebex.app.R
import by.dramebex.Repository
import by.dramebex.network.Services
import by.dramebex.ui.AltColorPair
import by.dramebex.ui.DefaultColorPair
import by.dramebex.ui.GroupViewHolder
import by.dramebex.ui.progress.ProgressViewHolder
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach

/**
 * Passes the create feed type and the "FEED_MY_" prefix to the base class, which also supplies the
 * loading member reset below.
 */
internal class MyCreatedLotsViewModel : BaseMyLotsViewModel(Services.FeedType.create, "FEED_MY_") {
    /**
     * Runs on Dispatchers.Default, so the reset happens off the main thread.
     */
    init {
        // Reload the feed whenever a new lot has been created
        launchInViewModel(Dispatchers.Default) {
            // consumeEach keeps taking events until the channel closes or this coroutine is
            // cancelled. The lot id is ignored, so a burst of three creations leads to three
            // resets.
            Repository.getLotCreatedChannel().consumeEach { lotId ->
                loading.reset()
            }
        }
    }

    /**
     * Page ids are deliberately not in numeric order, so array position, not id, sets the sequence
     * of groups. Only the first three headers get an AltColorPair. The last page starts hidden.
     */
    override fun createPages() = arrayOf(
            FeedPage("0",
                    GroupViewHolder.GroupItem(getString2(R.string.group_retry), AltColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, true),
            FeedPage("2",
                    GroupViewHolder.GroupItem(getString2(R.string.group_meeting), AltColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, true),
            FeedPage("4",
                    GroupViewHolder.GroupItem(getString2(R.string.group_get_confirm), AltColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, true),
            FeedPage("5",
                    GroupViewHolder.GroupItem(getString2(R.string.group_waiting_karma), DefaultColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, true),
            FeedPage("11",
                    GroupViewHolder.GroupItem(getString2(R.string.group_moderation), DefaultColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, true),
            FeedPage("1",
                    GroupViewHolder.GroupItem(getString2(R.string.group_waiting_winner), DefaultColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, true),
            FeedPage("3",
                    GroupViewHolder.GroupItem(getString2(R.string.group_given), DefaultColorPair(), 0, false),
                    ProgressViewHolder.State(null, false, 0, false, ::bind), null, null, null, false),
    )
}
