/*
 * Maps each UserProfile to a display line, the city and the distance joined by a dash. With no geo
 * or no city the line holds only the distance, for example 25 with the km unit.
 */
package by.dramebex.feed.settings

import by.dramebex.app.R
import by.dramebex.location.getCity
import by.dramebex.models.UserProfile
import bz.cyleria.libs.getString2
import kotlinx.coroutines.flow.FlowCollector

class GeoDistanceCollector(private val downstream: FlowCollector<String>) : FlowCollector<UserProfile> {
    override suspend fun emit(value: UserProfile) {
        val text = listOfNotNull(
            value.geo?.getCity(),
            "${value.distance} ${getString2(R.string.measure_km)}"
        ).joinToString(" — ")

        downstream.emit(text)
    }
}
