package by.dramebex;

import androidx.lifecycle.Observer;

import by.dramebex.location.Locator;

final class ForegroundLocationObserver<T> implements Observer<Boolean> {
    final Observer observer;

    @Override
    public final void onChanged(Boolean foreground) {
        // True hands the observer to a() and false hands it to b(). A null value throws
        // NullPointerException on unboxing.
        if (foreground.booleanValue()) {
            Locator.Companion.getInstance().getLocationData().a(observer);
        } else {
            Locator.Companion.getInstance().getLocationData().b(observer);
        }
    }

    ForegroundLocationObserver(Observer observer) {
        this.observer = observer;
    }
}
