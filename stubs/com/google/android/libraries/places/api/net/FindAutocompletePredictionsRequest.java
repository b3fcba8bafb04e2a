// Stand-in for the Places SDK autocomplete request (see api/Places.java): the type filter and the
// location bias are taken and not used.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {
    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static final class Builder {
        private String query;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * The filter has no effect on results here, while the Places SDK returns only predictions
         * of the given place type.
         */
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query);
        }
    }
}
