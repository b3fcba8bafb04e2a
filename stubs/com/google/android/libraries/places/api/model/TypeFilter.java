// Stand-in for the Places SDK type filter (see api/Places.java).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS, CITIES
}
