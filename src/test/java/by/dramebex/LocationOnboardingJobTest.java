package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.SplashActivity;
import by.dramebex.intro.forcelot.ForceCreateFragment;
import by.dramebex.location.LocationFragment;
import by.dramebex.location.Locator;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Location onboarding, reached from the launcher after login: a GPS fix or a city picked on the map. */
@RunWith(RobolectricTestRunner.class)
public class LocationOnboardingJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void loggedInAndWaiting() throws Exception {
        JobTests.awaitStart();
        JobTests.login();
        // The login's profile reaches its LiveData by a post; a post an earlier test left pending is dropped
        // with that test's looper and holds back every later one, so the profile is also set here.
        settings.getUserProfileData().setValue(settings.getUserProfile());
        settings.setIntroShown(true);
        settings.setIntroDialogShown(true);
        settings.setForceCreateLot(false);
        settings.setLocationType("waiting");
    }

    @After
    public void freshState() {
        settings.setLocationType(null);
        settings.setForceCreateLot(false);
        settings.setIntroShown(false);
        settings.setAccessToken(null);
        FirebaseFirestore.getInstance().document("dev/app_config").set(Collections.emptyMap());
    }

    /** The launcher's next screen, built: location onboarding. */
    private GeneralFragmentActivity openOnboarding() {
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(GeneralFragmentActivity.class, next).setup().get();
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        JobTests.idleUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The Locator is one per process; its Application is the first one this JVM gave it. */
    private static Application locatorApp() throws Exception {
        java.lang.reflect.Field context = Locator.class.getDeclaredField("context");
        context.setAccessible(true);
        return (Application) context.get(Locator.Companion.getInstance());
    }

    @Test
    public void gpsWaitsForAFixThenSavesItWithItsRadiusAndOpensMain() throws Exception {
        Application app = locatorApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        GeneralFragmentActivity onboarding = openOnboarding();
        assertTrue(JobTests.idleUntil(() -> !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()));
        onboarding.findViewById(ViewIds.geoBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no waiting dialog", ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(onboarding).getNextStartedActivity());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.9);
        fix.setLongitude(27.56);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        Intent next = awaitStarted(onboarding);
        assertNotNull("main did not open", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        assertEquals(new by.dramebex.models.Location(53.9, 27.56), settings.getUserProfile().getGeo());
        assertEquals(20, settings.getUserProfile().getDistance());
        assertEquals("gps", settings.getLocationState());
    }

    @Test
    public void mapOpensTheCityPickerAndItsPickOpensTheForceCreateGate() throws Exception {
        FirebaseFirestore.getInstance().document("dev/user/" + settings.getUserId() + "/profile")
                .set(Collections.singletonMap("force_create_lot", true), SetOptions.merge());
        FirebaseFirestore.getInstance().document("dev/app_config")
                .set(Collections.singletonMap("test_ab", Collections.singletonMap("force_create_lot", "all")));
        shadowOf(Looper.getMainLooper()).idle();
        GeneralFragmentActivity onboarding = openOnboarding();
        onboarding.findViewById(ViewIds.mapBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(onboarding).getNextStartedActivityForResult();
        shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LocationFragment.class.getName(), picker.intent.getStringExtra("fragment"));
        assertEquals(LocationFragment.Mode.CITY, by.dramebex.location.LocationArguments.INSTANCE.getMode(picker.intent.getBundleExtra("args")));

        // A cancelled pick stays on onboarding; a picked city (saved by the picker) moves on.
        shadowOf(onboarding).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        onboarding.findViewById(ViewIds.mapBtn).performClick();
        picker = shadowOf(onboarding).getNextStartedActivityForResult();
        shadowOf(onboarding).getNextStartedActivity();
        shadowOf(onboarding).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        Intent next = awaitStarted(onboarding);
        assertEquals(ForceCreateFragment.class.getName(), next.getStringExtra("fragment"));
        assertEquals("map", settings.getLocationState());
    }
}
