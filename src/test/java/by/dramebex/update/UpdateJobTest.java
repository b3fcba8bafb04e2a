/*
 * Checks that raising both versions in the app config, with no update from Play, brings no update
 * dialog, update badge or update button on the main screen. Each test writes the versions to
 * Firestore, and an @After writes back new 137 and min 0 so later tests see that config.
 */
package by.dramebex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import by.dramebex.JobTests;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.realtime.Realtime;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * In-app update. The watcher makes its own Play update manager (a test cannot hand in Play's fake one),
 * and without Play no update is reported: a newer version in the app config alone neither forces nor offers one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        // The intro dialog is marked seen; the test later asserts that no dialog is showing.
        SharedPrefsKt.getSettings().setIntroDialogShown(true);
    }

    @After
    public void restoreConfig() {
        versions(137, 0);
    }

    private static void versions(long newVersion, long minVersion) {
        Map<String, Object> config = new HashMap<>();
        config.put("new_version", newVersion);
        config.put("min_version", minVersion);
        // Merged into the dev/app_config document, so its other fields stay. The write is not
        // awaited, which is why the test waits on the app's config live data.
        FirebaseFirestore.getInstance().document("dev/app_config").set(config, SetOptions.merge());
    }

    @After
    public void closeScreens() {
        JobTests.closeScreens();
    }

    @Test
    public void newerRequiredVersionWithoutAPlayUpdateNeitherForcesNorOffersIt() throws Exception {
        JobTests.login();
        versions(200, 200);
        MainActivity main = JobTests.open(MainActivity.class, MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 4));
        // Waits until the app has received min version 200 and the version view is shown, so the
        // checks below run after the config reached the screen.
        assertTrue(JobTests.idleUntil(() -> Realtime.INSTANCE.getAppConfigLiveData().getValue() != null
                && Realtime.INSTANCE.getAppConfigLiveData().getValue().getMinVersion() == 200
                && main.findViewById(R.id.version).isShown()));
        // The condition is always false, so this idles for the helper's whole wait, giving any
        // update prompt time to appear; the result is ignored.
        JobTests.idleUntil(() -> false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.badgeProfile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnUpdateApp).getVisibility());
    }
}
