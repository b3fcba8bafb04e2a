/*
 * Extension helpers that carry a LatLng in Bundle and Intent extras, convert between LatLng, Lot
 * and Location, and turn coordinates into short place text through the platform Geocoder on the IO
 * dispatcher. They also measure distances in kilometres and pick a configured start city near the
 * saved settings location.
 */
package by.dramebex.location

import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import bz.cyleria.libs.AppAccessor
import by.dramebex.getSettings
import by.dramebex.models.AppConfig
import by.dramebex.models.Location
import by.dramebex.models.Lot
import by.dramebex.network.ServerTimeInterceptor
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

var Bundle.location: LatLng?
    get() = getParcelable("location")
    set(value) = putParcelable("location", value)

var Intent.location: LatLng?
    get() = getParcelableExtra("location")
    set(value) { putExtra("location", value) }

/**
 * Any failure or null result becomes an empty string, and "unnamed road" is removed ignoring case
 * before edge spaces and commas are trimmed. For example, "Minsk, Unnamed Road" becomes "Minsk, "
 * and then "Minsk".
 */
suspend fun getAddressInfoOrEmpty(latLng: LatLng): String =
    runCatching {
        getAddressInfo(latLng.latitude, latLng.longitude)
    }.getOrNull()
        ?.replace("unnamed road", "", ignoreCase = true)
        ?.trim(' ', ',') ?: ""

suspend fun Lot.getAddressInfo(): String? = getAddressInfo(lat, lon)

suspend fun LatLng.getAddressInfo(): String? = getAddressInfo(latitude, longitude)

suspend fun getAddressInfo(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
    val geocoder = Geocoder(AppAccessor.getApplication(), Locale.getDefault())
    val address = try {
        // Only the first match is requested, and any exception is printed and treated as no
        // address.
        geocoder.getFromLocation(lat, lng, 1)?.getOrNull(0)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    address
        ?.let {
            // City falls back to subAdminArea and street to featureName. Blank parts are dropped
            // and toSet merges duplicates, so an identical city and street print once. If nothing
            // is left, the result is null; otherwise the parts are joined with ", ".
            arrayOf(
                it.locality ?: it.subAdminArea,
                it.thoroughfare ?: it.featureName
            )
        }
        ?.filter { !it.isNullOrBlank() }?.toSet()
        ?.takeIf { it.isNotEmpty() }
        ?.joinToString()
}

suspend fun Location.getCity(): String? = withContext(Dispatchers.IO) {
    Geocoder(AppAccessor.getApplication(), Locale.getDefault())
        .runCatching { getFromLocation(lat, lon, 1)?.getOrNull(0) }
        .map { address -> address?.let { it.locality ?: it.subAdminArea } }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
}

fun Lot.toLatLng(): LatLng = LatLng(lat, lon)

fun Lot.toLocation(): Location = Location(lat, lon)

fun Location.toLatLng(): LatLng = LatLng(lat, lon)

fun LatLng.toLocation(): Location = Location(latitude, longitude)

val GoogleMap.myLatLng: LatLng?
    get() = takeIf {
        // Yields null without location permission or when the map's my-location layer is off.
        Locator.instance.hasLocationPermission() && isMyLocationEnabled
    }?.myLocation?.run { LatLng(latitude, longitude) }

private val distanceBuffer = FloatArray(1)

fun Location.distanceKm(other: Location): Float {
    android.location.Location.distanceBetween(lat, lon, other.lat, other.lon, distanceBuffer)
    // distanceBetween fills metres, so 1500 m gives 1.5 km.
    return distanceBuffer[0] / 1000
}

fun AppConfig.getStartCity(): AppConfig.StarCity? {
    // With no saved location there is no start city.
    val loc: Location = getSettings().location ?: return null
    return findStartCity(loc)
}

// First start city within 50 km of loc, if its start time has not passed yet.
fun AppConfig.findStartCity(loc: Location): AppConfig.StarCity? =
    startCities?.firstOrNull {
        // Only the first city within range is checked, and a passed start time gives null even if
        // another city is near. startAt is in seconds, compared with server milliseconds divided
        // by 1000.
        loc.distanceKm(it.geo.toLocation()) < 50
    }?.takeIf { it.startAt >= ServerTimeInterceptor.getServerDateMillis() / 1000 }
