/*
 * A cold flow: nothing runs until it is collected, and then GeoDistanceCollector maps each source
 * profile to text.
 */
package by.dramebex.feed.settings

import by.dramebex.models.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GeoInfoFlow(private val source: Flow<UserProfile>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(GeoDistanceCollector(collector))
    }
}
