package by.dramebex.feed;

import android.os.Bundle;

import by.dramebex.models.Location;
import by.dramebex.models.UserProfile;
import by.dramebex.ui.empty.IEmptyView;

/**
 * Typed getters and setters for feed screen arguments held in a Bundle. Each value is kept under
 * its own key.
 */
public final class FeedArguments {

    /**
     * Returns null when the profile has no geo location. Otherwise the coordinates are combined
     * with the profile's distance.
     */
    public static final FeedGeoFilter toFeedGeoFilter(UserProfile profile) {
        Location geo = profile.getGeo();
        return geo != null ? new FeedGeoFilter(geo.getLat(), geo.getLon(), profile.getDistance()) : null;
    }

    public static final void setCategory(Bundle bundle, String category) {
        bundle.putString("category", category);
    }

    public static final void setFeedGeoFilter(Bundle bundle, FeedGeoFilter geoFilter) {
        bundle.putParcelable("feedGeoFilter", geoFilter);
    }

    public static final void setEmptyView(Bundle bundle, IEmptyView emptyView) {
        bundle.putParcelable("emptyView", emptyView);
    }

    public static final void setNewLots(Bundle bundle, boolean newLots) {
        bundle.putBoolean("newLots", newLots);
    }

    public static final String getCategory(Bundle bundle) {
        return bundle.getString("category");
    }

    public static final IEmptyView getEmptyView(Bundle bundle) {
        // A stored value of another type fails here with ClassCastException.
        return (IEmptyView) bundle.getParcelable("emptyView");
    }

    public static final boolean getNewLots(Bundle bundle) {
        return bundle.getBoolean("newLots", false);
    }
}
