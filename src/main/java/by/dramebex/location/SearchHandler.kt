/*
 * Connects a SearchView to Places autocomplete. Typing starts a delayed lookup that is filtered to
 * addresses or cities and biased toward a stored location. The results fill a cursor-backed
 * suggestion list. Tapping a suggestion resolves its place ID to coordinates for the listener. The
 * lastQuery field is shared by typing and clicking, so a picked suggestion's text, which setQuery
 * feeds back through onQueryTextChange, does not start a new lookup.
 */
package by.dramebex.location

import android.database.Cursor
import android.database.MatrixCursor
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.settings
import bz.cyleria.libs.getApplication
import bz.cyleria.libs.getString2
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The type sets both the hint and the Places type filter, and the listener receives the chosen
 * place's coordinates on the main thread.
 */
class SearchHandler(val type: SearchType, val searchView: SearchView, val listener: (latLon: LatLng) -> Unit) {
    enum class SearchType { CITY, STREET }

    private val placesClient: PlacesClient
    private val suggestionsAdapter: SimpleCursorAdapter

    init {
        Places.initialize(getApplication(), getString2(R.string.google_maps_key))
        placesClient = Places.createClient(getApplication())

        searchView.queryHint = if (type == SearchType.STREET) getString2(R.string.hint_search_address)
        else getString2(R.string.hint_search_city)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Trimming makes "abc" and "abc " the same query for the lastQuery check.
            override fun onQueryTextChange(newText: String) = run { onNewQuery(newText.trim()); true }
            override fun onQueryTextSubmit(query: String?) = false
        })

        // The cursor starts as null; the "text1" and "text2" columns map to the layout's two text
        // views, so the cursor built in onNewQuery must keep these names.
        suggestionsAdapter = SimpleCursorAdapter(searchView.context,
                R.layout.item_list_search_place,
                null,
                arrayOf("text1", "text2"),
                intArrayOf(android.R.id.text1, android.R.id.text2),
                CursorAdapter.FLAG_AUTO_REQUERY)
        searchView.suggestionsAdapter = suggestionsAdapter

        searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int) = false
            override fun onSuggestionClick(position: Int): Boolean {
                Analytics.logEvent("Select place from search", mapOf("type" to type.toString()))
                val cursor = suggestionsAdapter.getItem(position) as Cursor
                // This is set before setQuery because setQuery fires onQueryTextChange, and the
                // matching lastQuery makes that delayed job return without a new lookup.
                lastQuery = cursor.getString(cursor.getColumnIndex("text1"))
                searchView.setQuery(lastQuery, true)
                searchView.clearFocus() //close keyboard
                val placeId = cursor.getString(cursor.getColumnIndex("placeId"))
                // If the fetch fails, awaitTask cancels this coroutine and the listener is not
                // called.
                GlobalScope.launch(Dispatchers.Main) {
                    listener(placesClient.awaitLatLon(placeId))
                }
                return true
            }
        })
    }

    private var searchJob: Job? = null
    private var lastQuery: String? = null

    private fun onNewQuery(q: String) {
        // Each change cancels the pending job, so typing "Mi" and then "Min" within 300 ms runs
        // only the lookup for "Min".
        searchJob?.cancel()
        searchJob = GlobalScope.launch(Dispatchers.Main) {
            delay(300) // search optimization
            if (lastQuery == q) return@launch

            // CursorAdapter needs the "_id" column.
            val c = MatrixCursor(arrayOf("_id", "placeId", "text1", "text2"))

            // An empty query shows an empty list instead of calling Places.
            if (q.isEmpty()) {
                suggestionsAdapter.changeCursor(c)
                lastQuery = q
                return@launch
            }

            val request = FindAutocompletePredictionsRequest.builder()
                    .setQuery(q)
                    .setTypeFilter(if (type == SearchType.STREET) TypeFilter.ADDRESS else TypeFilter.CITIES)

            (settings.location ?: settings.profileGeo)?.toLatLng()?.let { latLng ->
                request.setLocationBias(RectangularBounds.newInstance(latLng, latLng))
            }
            placesClient.findAutocompletePredictions(request.build()).awaitTask().autocompletePredictions.forEach {
                // The row id comes from the Int hash widened through toUInt, so -1 becomes
                // 4294967295 and ids are never negative; passing null returns text without style
                // spans.
                c.addRow(arrayOf(it.placeId.hashCode().toUInt().toLong(), it.placeId, it.getPrimaryText(null), it.getSecondaryText(null)))
            }
            // changeCursor closes the previous cursor.
            suggestionsAdapter.changeCursor(c)
            lastQuery = q
        }
    }
}
