/*
 * Holds the fields sent to create a lot: id defaults to null, lat, lon, promoParams and start may
 * be null, and every other field must be given.
 */
package by.dramebex.network.request

import by.dramebex.models.ImageData
import by.dramebex.models.PromoParams

data class CreateLotRequest(
        val id: Long? = null,
        val description: String,
        val meetingTime: Int,
        val isPickup: Boolean,
        val categoryId: Long,
        val media: List<ImageData>,
        val lat: Double?,
        val lon: Double?,
        val lifetime: Int,
        val isPromo: Boolean,
        val promoParams: PromoParams?,
        val distance: Int,
        val type: String,
        val start: Int?
)
