/*
 * Each invocation wraps a new rendezvous Channel of Long with broadcast and returns that fresh
 * BroadcastChannel.
 */
package by.dramebex

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast

object LongChannelFactory : () -> BroadcastChannel<Long> {
    override fun invoke() = Channel<Long>().broadcast()
}
