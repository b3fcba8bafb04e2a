// Stand-in for the Google Places SDK (com.google.android.libraries.places, not on the class path at a
// usable version): only the members the app calls. Searches answer from a small in-memory list of
// places that the caller sets with setPlaces; it is empty by default.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static final List<Place> places = new ArrayList<>();

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(places);
    }

    /** Replaces the places that searches answer from. */
    public static void setPlaces(List<Place> list) {
        places.clear();
        places.addAll(list);
    }
}
