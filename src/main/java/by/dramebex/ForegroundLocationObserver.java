package by.dramebex;

import androidx.lifecycle.Observer;

import by.dramebex.location.Locator;

final class ForegroundLocationObserver<T> implements Observer<Boolean> {
    final Observer observer;

    @Override
    public final void onChanged(Boolean foreground) {
        // True starts observing and false stops. A null value throws NullPointerException on
        // unboxing.
        if (foreground.booleanValue()) {
            Locator.Companion.getInstance().getResult().observeForever(observer);
        } else {
            Locator.Companion.getInstance().getResult().removeObserver(observer);
        }
    }

    ForegroundLocationObserver(Observer observer) {
        this.observer = observer;
    }
}
