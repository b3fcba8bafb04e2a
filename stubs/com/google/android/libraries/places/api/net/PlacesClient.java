// Stand-in for the Places SDK client (see api/Places.java): answers from the in-memory place list.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlacesClient {
    private final List<Place> places;

    public PlacesClient(List<Place> places) {
        this.places = places;
    }

    /** Places whose name starts with the query, ignoring case. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : places) {
            if (place.getName().toLowerCase(Locale.ROOT).startsWith(query)) {
                // Predictions from the Places SDK carry secondary text; these always carry an
                // empty string.
                predictions.add(new AutocompletePrediction(place.getId(), place.getName(), ""));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : places) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        // An unknown id fails here with IllegalArgumentException, where the Places SDK fails with
        // an ApiException.
        return Tasks.forException(new IllegalArgumentException("Unknown place " + request.getPlaceId()));
    }
}
