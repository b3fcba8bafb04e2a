package by.dramebex.feed;

import android.os.Bundle;

import by.dramebex.models.Location;
import by.dramebex.models.UserProfile;
import by.dramebex.ui.empty.IEmptyView;

import bundle.args.delegates.BooleanBundleDelegate;
import bundle.args.delegates.BundleDelegate;
import bundle.args.delegates.StringBundleDelegate;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Typed getters and setters for feed screen arguments held in a Bundle. Each value goes through
 * its own bundle delegate together with a property reference.
 */
public final class FeedArguments {
    static final KProperty[] delegatedProperties;
    private static final BundleDelegate feedGeoFilterDelegate;
    private static final BundleDelegate emptyViewDelegate;
    private static final BooleanBundleDelegate newLotsDelegate;
    private static final StringBundleDelegate categoryDelegate;

    static {
        // Slots are fixed: 0 geo filter, 1 empty view, 2 newLots, 3 category. The accessors below
        // index this array directly, so reordering it pairs delegates with the wrong property.
        KProperty[] properties = new KProperty[4];
        MutablePropertyReference1Impl feedGeoFilterProperty = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(FeedArguments.class, "GiveAway-2.3.137_release"), "feedGeoFilter",
                "getFeedGeoFilter(Landroid/os/Bundle;)Lby/dramebex/feed/FeedGeoFilter;");
        Reflection.mutableProperty1(feedGeoFilterProperty);
        properties[0] = feedGeoFilterProperty;
        MutablePropertyReference1Impl emptyViewProperty = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(FeedArguments.class, "GiveAway-2.3.137_release"), "emptyView",
                "getEmptyView(Landroid/os/Bundle;)Lby/dramebex/ui/empty/IEmptyView;");
        Reflection.mutableProperty1(emptyViewProperty);
        properties[1] = emptyViewProperty;
        MutablePropertyReference1Impl newLotsProperty = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(FeedArguments.class, "GiveAway-2.3.137_release"), "newLots",
                "getNewLots(Landroid/os/Bundle;)Z");
        Reflection.mutableProperty1(newLotsProperty);
        properties[2] = newLotsProperty;
        MutablePropertyReference1Impl categoryProperty = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(FeedArguments.class, "GiveAway-2.3.137_release"), "category",
                "getCategory(Landroid/os/Bundle;)Ljava/lang/String;");
        Reflection.mutableProperty1(categoryProperty);
        properties[3] = categoryProperty;
        delegatedProperties = properties;
        feedGeoFilterDelegate = new BundleDelegate<>();
        emptyViewDelegate = new BundleDelegate<>();
        // Default-arguments constructors: the mask marks the omitted parameter.
        newLotsDelegate = new BooleanBundleDelegate(false, 1, null);
        categoryDelegate = new StringBundleDelegate(null, 1, null);
    }

    /**
     * The public access* methods forward to private accessors. Category alone has public accessors
     * of its own.
     */
    public static final IEmptyView accessGetEmptyView(Bundle bundle) {
        return getEmptyView(bundle);
    }

    public static final boolean accessGetNewLots(Bundle bundle) {
        return getNewLots(bundle);
    }

    public static final FeedGeoFilter accessToFeedGeoFilter(UserProfile profile) {
        return toFeedGeoFilter(profile);
    }

    /**
     * Returns null when the profile has no geo location. Otherwise the coordinates are combined
     * with the profile's distance.
     */
    private static final FeedGeoFilter toFeedGeoFilter(UserProfile profile) {
        Location geo = profile.getGeo();
        return geo != null ? new FeedGeoFilter(geo.getLat(), geo.getLon(), profile.getDistance()) : null;
    }

    public static final void accessSetEmptyView(Bundle bundle, IEmptyView emptyView) {
        setEmptyView(bundle, emptyView);
    }

    public static final void accessSetFeedGeoFilter(Bundle bundle, FeedGeoFilter geoFilter) {
        setFeedGeoFilter(bundle, geoFilter);
    }

    public static final void accessSetNewLots(Bundle bundle, boolean newLots) {
        setNewLots(bundle, newLots);
    }

    public static final void setCategory(Bundle bundle, String category) {
        categoryDelegate.setValue(bundle, delegatedProperties[3], category);
    }

    private static final void setFeedGeoFilter(Bundle bundle, FeedGeoFilter geoFilter) {
        feedGeoFilterDelegate.setValue(bundle, delegatedProperties[0], geoFilter);
    }

    private static final void setEmptyView(Bundle bundle, IEmptyView emptyView) {
        emptyViewDelegate.setValue(bundle, delegatedProperties[1], emptyView);
    }

    private static final void setNewLots(Bundle bundle, boolean newLots) {
        newLotsDelegate.setValue(bundle, delegatedProperties[2], newLots);
    }

    public static final String getCategory(Bundle bundle) {
        return categoryDelegate.getValue(bundle, delegatedProperties[3]);
    }

    private static final IEmptyView getEmptyView(Bundle bundle) {
        // The delegate is raw, so the result needs a cast. A stored value of another type fails
        // here with ClassCastException.
        return (IEmptyView) emptyViewDelegate.getValue(bundle, delegatedProperties[1]);
    }

    private static final boolean getNewLots(Bundle bundle) {
        return newLotsDelegate.getValue(bundle, delegatedProperties[2]);
    }
}
