package by.dramebex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.launch

/**
 * The app's data facade: server calls, the Room cache, settings and the channels that tell
 * screens to reload.
 */
object Repository {

    private val feedChangeChannel: BroadcastChannel<Unit> by lazy(UnitChannelFactory)

    /** Feeds reload each time this channel fires. */
    fun getFeedChangeChannel2(): BroadcastChannel<Unit> = feedChangeChannel

    fun notifyFeedChange() {
        GlobalScope.launch { feedChangeChannel.send(Unit) }
    }

    fun refreshFeeds() = notifyFeedChange()

    /** Forgets the tokens and the profile, and drops the cache. */
    fun logout() {
        with(getSettings()) {
            accessToken = null
            refreshToken = null
            userProfile = null
        }
        clearCache()
    }

    /** Drops every cached table; Room needs a background thread for it. */
    fun clearCache() {
        GlobalScope.launch(Dispatchers.IO) { LogoutCoroutine().invokeSuspend() }
    }
}
