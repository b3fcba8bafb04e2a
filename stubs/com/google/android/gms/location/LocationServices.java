package com.google.android.gms.location;

import android.content.Context;

/**
 * Stands in for Play services' LocationServices (its clients need Google Play services, absent here):
 * only the two clients the app asks for, both answered from the platform LocationManager.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
