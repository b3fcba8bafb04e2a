/*
 * Defines an in-app update controller with observable state from no update through downloaded. It
 * can start an update from an activity, forced or not, and reports whether it handled an activity
 * result.
 */
package by.dramebex.update;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;

public interface UpdateManager {

    // Loading the interface also loads its companion.
    boolean initialized = initialize();

    /**
     * Runs once, through the constant field, when the interface is initialized, and always returns
     * true.
     */
    static boolean initialize() {
        Companion companion = Companion.INSTANCE;
        return true;
    }

    LiveData<UpdateState> getState();

    void startUpdate(Activity activity, boolean force);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    enum UpdateState {
        NO_UPDATE,
        AVAILABLE,
        DOWNLOADING,
        DOWNLOADED
    }

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}
    }
}
