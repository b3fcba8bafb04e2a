/*
 * Each invocation wraps a new rendezvous Channel of Unit with broadcast, so separate calls never
 * share a channel.
 */
package by.dramebex

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast

object UnitChannelFactory : () -> BroadcastChannel<Unit> {
    override fun invoke() = Channel<Unit>().broadcast()
}
