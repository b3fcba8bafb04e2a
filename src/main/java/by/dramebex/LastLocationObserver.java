/*
 * Saves each location from Locator results into Settings; it is subscribed only while the app is
 * in the foreground.
 */
package by.dramebex;

import androidx.lifecycle.Observer;

import by.dramebex.location.Locator;
import by.dramebex.models.Location;

final class LastLocationObserver<T> implements Observer<Locator.LocatorResult> {

    public static final LastLocationObserver instance = new LastLocationObserver<>();

    @Override
    public final void onChanged(Locator.LocatorResult result) {
        // A null result or location is skipped, keeping the last saved value.
        if (result != null) {
            Location location = result.getLocation();
            if (location != null) {
                SharedPrefsKt.getSettings().setLocationGps(location);
            }
        }
    }

}
