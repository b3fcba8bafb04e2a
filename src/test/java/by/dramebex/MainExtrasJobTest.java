/*
 * Tests how MainActivity reacts to the Firestore app config, a stored deep link, profile flags, a
 * nearby star city and a forced update. Each test logs in a new user and sets Settings to a known
 * main state; @After empties the config and clears what the tests store. config writes
 * dev/app_config and idles, so the listeners of every open main see it, including mains left open
 * by earlier tests in this JVM. shownOn therefore picks dialogs by owning activity, and the popup
 * test resets the stored popup id right before each main opens.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import by.dramebex.activity.MainActivity;
import by.dramebex.activity.MainViewModel;
import by.dramebex.activity.SplashActivity;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.lot.create.LotCreateFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.DeepLinkInfo;
import by.dramebex.models.Location;
import by.dramebex.update.AppUpdateWatcher;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.LazyKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main screen extras: app-config popup, stored deep-linked lot, badges, star-city card, forced update, re-tapped feed tab. */
@RunWith(RobolectricTestRunner.class)
public class MainExtrasJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();
    /**
     * This test's user id, used to address its Firestore profile.
     */
    private long me;

    @Before
    public void loggedIn() throws Exception {
        JobTests.awaitStart();
        me = JobTests.login();
        // The login's profile reaches its LiveData by a post to the main looper; it is set here at once.
        settings.getUserProfileData().setValue(settings.getUserProfile());
        // Intro flags marked shown and popup id, deep link and location type reset, so each test
        // opens main from the same state.
        settings.setIntroShown(true);
        settings.setIntroDialogShown(true);
        settings.setLocationType(null);
        settings.setForceCreateLot(false);
        settings.setLastPopupId(0);
        settings.setDeepLinkInfo(null);
    }

    @After
    public void freshState() {
        // An empty config removes the popup and star cities for later tests, including mains still
        // open.
        config(Collections.emptyMap());
        settings.setIntroShown(false);
        settings.setAccessToken(null);
        settings.setLastPopupId(0);
        settings.setDeepLinkInfo(null);
        settings.setLocationGps(null);
    }

    private static void config(Map<String, Object> appConfig) {
        // set replaces the whole document; the idle lets its snapshot listeners run before
        // returning.
        FirebaseFirestore.getInstance().document("dev/app_config").set(appConfig);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> popup(long id) {
        Map<String, Object> popup = new HashMap<>();
        popup.put("id", id);
        popup.put("title", "News " + id);
        popup.put("btn_text", "Create");
        popup.put("btn_action", "create_lot");
        // The config's "popup" key holds id, title and a button whose action creates a lot.
        return Collections.singletonMap("popup", popup);
    }

    /** Main, as the launcher opens it. */
    private static MainActivity openMain() {
        // SplashActivity decides the intent main opens with; it is taken from the splash's next
        // started activity.
        Intent main = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The dialog shown on this main (mains of earlier tests in this JVM show the popup too), or null. */
    private static Dialog shownOn(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            // Compared by identity, since earlier tests' mains may show the same popup.
            if (owner == activity && dialog.isShowing()) return dialog;
        }
        return null;
    }

    @Test
    public void appConfigPopupShowsNewerIdsAndRunsItsAction() throws Exception {
        // Mains left open by earlier tests in this JVM see each config first and store its popup id,
        // so the stored id is set again before each main opens.
        config(popup(7));
        settings.setLastPopupId(0);
        // The first popup seen is only remembered (unless its id is 1).
        MainActivity first = openMain();
        // The config's popup id 7 is stored without a dialog.
        assertEquals(7, settings.getLastPopupId());
        assertNull(shownOn(first));

        config(popup(8));
        // With 7 stored, 8 counts as newer, so this main shows it and stores 8.
        settings.setLastPopupId(7);
        MainActivity main = openMain();
        Dialog dialog = shownOn(main);
        assertEquals("News 8", ((TextView) dialog.findViewById(ViewIds.dialogAppConfigTitle)).getText().toString());
        assertEquals(8, settings.getLastPopupId());

        // The create_lot action closes the dialog and starts lot creation with "app_config_popup"
        // as its source.
        dialog.findViewById(ViewIds.dialogAppConfigBtn).performClick();
        assertFalse(dialog.isShowing());
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(LotCreateFragment.class.getName(), create.getStringExtra("fragment"));
        assertEquals("app_config_popup", create.getBundleExtra("args").getString("source"));
    }

    @Test
    public void storedDeepLinkedLotOpensOnTopOfMainOnce() throws Exception {
        long lotId = JobTests.createLot("Desk lamp", 53.9, 27.56).getId();
        // A share_lot deep link naming the lot, as stored before main opens.
        settings.setDeepLinkInfo(new DeepLinkInfo("share_lot", null, lotId));
        MainActivity main = openMain();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LotDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(lotId, ExtKt.getLotId(detail));
        // The lot id is cleared once the lot opens while the source stays, so the next main does
        // not open it again.
        assertNull(settings.getDeepLinkInfo().getLotId());
        assertEquals("share_lot", settings.getDeepLinkInfo().getSource());
    }

    @Test
    public void notificationBadgeFollowsNewNotificationsAndMessages() throws Exception {
        MainActivity main = openMain();
        View badge = main.findViewById(ViewIds.badgeNotification);
        // Hidden counts as anything but VISIBLE, GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, badge.getVisibility());
        Map<String, Object> flags = new HashMap<>();
        flags.put("new_notification", true);
        flags.put("new_message", false);
        // merge keeps the profile's other fields; only the two flags change.
        FirebaseFirestore.getInstance().document("dev/user/" + me + "/profile").set(flags, SetOptions.merge());
        assertTrue(JobTests.idleUntil(() -> badge.getVisibility() == View.VISIBLE));
        flags.put("new_notification", false);
        flags.put("new_message", true);
        FirebaseFirestore.getInstance().document("dev/user/" + me + "/profile").set(flags, SetOptions.merge());
        // Either flag keeps the badge visible, so one idle after switching is enough to check it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        flags.put("new_message", false);
        FirebaseFirestore.getInstance().document("dev/user/" + me + "/profile").set(flags, SetOptions.merge());
        // With both flags false the badge hides.
        assertTrue(JobTests.idleUntil(() -> badge.getVisibility() != View.VISIBLE));
    }

    /** Main with the card of a star city near the last fix, which starts in three days. */
    private MainActivity openMainWithAStarCity() throws Exception {
        // The last fix sits 0.01 degrees from the city in each axis.
        settings.setLocationGps(new Location(53.9, 27.56));
        Map<String, Object> geo = new HashMap<>();
        geo.put("latitude", 53.91);
        geo.put("longitude", 27.55);
        Map<String, Object> city = new HashMap<>();
        city.put("geo", geo);
        city.put("title", "Minsk");
        city.put("message", "Starts soon");
        // start_at is in seconds: now plus 3 × 86400 = 259200 seconds, three days ahead.
        city.put("start_at", System.currentTimeMillis() / 1000 + 3 * 86400);
        config(Collections.singletonMap("start_cities", Collections.singletonList(city)));
        return openMain();
    }

    @Test
    public void starCityCardShowsForACityNearTheLastFix() throws Exception {
        MainActivity main = openMainWithAStarCity();
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(main.getWindow().getDecorView(), "Minsk") != null));
        // The centre nav button is activated while the card is shown.
        assertTrue(main.findViewById(ViewIds.navFab).isActivated());
    }

    @Test
    public void backLeavesMainWhileTheStarCityCardIsCollapsed() throws Exception {
        MainActivity main = openMainWithAStarCity();
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(main.getWindow().getDecorView(), "Minsk") != null));
        main.getOnBackPressedDispatcher().onBackPressed();
        // Finishing shows the collapsed card did not consume the back press.
        assertTrue(main.isFinishing());
    }

    @Test
    public void minimumVersionAbove137ForcesTheUpdate() throws Exception {
        MainActivity main = openMain();
        // Play's own fake answers the update check (Play itself is absent here).
        FakeAppUpdateManager play = new FakeAppUpdateManager(main);
        // The fake reports version 138 as available.
        play.setUpdateAvailable(138);
        // The watcher's Kotlin lazy delegate is swapped for lazyOf(play) on the navigator held by
        // main's MainViewModel, before the config arrives, so the update check reaches the fake.
        Field manager = AppUpdateWatcher.class.getDeclaredField("appUpdateManager$delegate");
        manager.setAccessible(true);
        manager.set(new ViewModelProvider(main).get(MainViewModel.class).getNavigator(), LazyKt.lazyOf(play));

        Map<String, Object> versions = new HashMap<>();
        // 138 is the smallest minimum above 137.
        versions.put("new_version", 138L);
        versions.put("min_version", 138L);
        config(versions);
        // The update dialog comes from the config listener, hence the wait.
        assertTrue(JobTests.idleUntil(() -> shownOn(main) != null));
        // A forced update starts Play's immediate flow.
        assertTrue(play.isImmediateFlowVisible());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.badgeProfile).getVisibility());
        Dialog dialog = shownOn(main);
        dialog.findViewById(android.R.id.button1).performClick();
        // The positive button leaves the dialog open, so it cannot be dismissed, and starts an
        // ACTION_VIEW intent.
        assertTrue(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
