/*
 * Turns Play services Task callbacks into suspend calls and uses them to resolve a place ID to
 * coordinates.
 */
package by.dramebex.location

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.coroutines.CompletableDeferred

/**
 * Fetches only NAME and LAT_LNG. A failed fetch cancels the caller; missing coordinates throw
 * NullPointerException.
 */
suspend fun PlacesClient.awaitLatLon(placeId: String): LatLng = fetchPlace(FetchPlaceRequest.newInstance(placeId, listOf(Place.Field.NAME, Place.Field.LAT_LNG)))
        .awaitTask().place.latLng!!

/**
 * The deferred completes only when the task succeeds with a non-null result. Failure, cancellation
 * or a null result cancel the deferred instead, so await throws CancellationException in the
 * caller.
 */
suspend fun <T> Task<T>.awaitTask(): T {
    val deffer = CompletableDeferred<T>()
    addOnCompleteListener { task ->
        (if (task.isSuccessful) task.result else null)?.let {
            deffer.complete(it)
            return@addOnCompleteListener
        }
        deffer.cancel()
    }
    return deffer.await()
}
