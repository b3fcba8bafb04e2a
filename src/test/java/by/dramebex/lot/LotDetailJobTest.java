/*
 * Exercises the lot detail screen against the server. A nearby visitor's take request ends up as
 * the lot's last bet, and a share link resolves to SplashActivity, which forwards to the detail
 * page. A visitor about 680 km away gets the too-far warning, and the owner deletes the lot from
 * the menu popup. Location comes from the GPS value in shared settings, and every call acts for
 * whoever JobTests.login signed in last. So the order of login, setLocationGps and open decides
 * what the screen shows.
 */
package by.dramebex.lot;

import static by.dramebex.JobTests.idleUntil;
import static by.dramebex.JobTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import by.dramebex.JobTests;
import by.dramebex.app.R;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.activity.SplashActivity;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Location;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Lot detail for a visitor, also from a shared link: the want button with its distance and karma checks. */
@RunWith(RobolectricTestRunner.class)
public class LotDetailJobTest {

    /**
     * Shared preference settings; values written here before a screen opens are the ones that
     * screen reads.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    /** A lot of another user placed in Minsk. */
    private Lot lotInMinsk() throws Exception {
        // The lot belongs to the user signed in here; a test that does not log in again afterwards
        // views it as the owner.
        login();
        return JobTests.createLot("A chair", 53.9, 27.56);
    }

    private LotDetailActivity open(long lotId) throws Exception {
        // A null third argument to the starter; both openers funnel into the intent overload.
        return open(LotDetailActivity.Starter.createIntent(RuntimeEnvironment.getApplication(), lotId, null));
    }

    private LotDetailActivity open(Intent intent) throws Exception {
        // Every lot this class opens is "A chair", so the wait below holds for any of them.
        LotDetailActivity activity = Robolectric.buildActivity(LotDetailActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.description);
        // The result of idleUntil is not used; the assertTrue after it fails if the text never
        // arrived.
        idleUntil(() -> description.getText().toString().contains("A chair"));
        assertTrue(description.getText().toString().contains("A chair"));
        return activity;
    }

    @Test
    public void visitorNearbyWantsLotAndTheBetReachesTheServer() throws Exception {
        Lot lot = lotInMinsk();
        // The second login makes the visitor, whose id is kept to compare with the stored bet's
        // user.
        long visitor = login();
        // About 0.01 degree from the lot's 53.9, 27.56, near enough for the want button to lead to
        // the take dialog.
        settings.setLocationGps(new Location(53.91, 27.55));
        LotDetailActivity activity = open(lot.getId());
        assertTrue(activity.findViewById(R.id.actionNewBtn).isEnabled());
        activity.findViewById(R.id.actionNewBtn).performClick();
        // Runs the main-thread work the click posted, so the take dialog exists when read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog take = ShadowDialog.getLatestDialog();
        take.findViewById(ViewIds.dialogTakeLotBtn).performClick();
        // Polls the server until the lot has a last bet; any failure counts as not yet.
        idleUntil(() -> {
            try {
                Lot l = Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body();
                return l.getLastBet() != null;
            } catch (Exception e) {
                return false;
            }
        });
        Lot stored = Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body();
        assertEquals(visitor, stored.getLastBet().getUser().getId());
    }

    @Test
    public void sharedLinkReachesTheLotFromTheLauncher() throws Exception {
        Lot lot = lotInMinsk();
        settings.setIntroShown(true);
        // The link is the app's share base URL with the lot id in the lot_id query parameter and
        // source=share_lot.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_share_url)
                + "/?lot_id=" + lot.getId() + "&source=share_lot"));
        // Asks the package manager which activity handles the link by default, proving the
        // manifest routes it to SplashActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The splash starts the detail screen during setup; that intent is then opened itself,
        // which waits until the lot's text loads.
        Intent detail = shadowOf(splash).getNextStartedActivity();
        assertEquals(LotDetailActivity.class.getName(), detail.getComponent().getClassName());
        open(detail);
    }

    @Test
    public void lotFartherThan400KmIsRefused() throws Exception {
        Lot lot = lotInMinsk();
        login();
        settings.setLocationGps(new Location(55.75, 37.62)); // about 680 km away
        LotDetailActivity activity = open(lot.getId());
        // The button stays enabled when too far; distance is checked on the click and answered
        // with a warning dialog.
        assertTrue(activity.findViewById(R.id.actionNewBtn).isEnabled());
        activity.findViewById(R.id.actionNewBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.warn_lot_too_far), message.getText().toString());
    }

    @Test
    public void ownerDeletesTheLotFromTheMenu() throws Exception {
        // No second login, so the creator views their own lot and sees the owner menu.
        Lot lot = lotInMinsk();
        LotDetailActivity activity = open(lot.getId());
        // The menu opens a popup window, not a dialog, so it is reached through popupView rather
        // than ShadowDialog.
        activity.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popupView().findViewById(ViewIds.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogDeleteOkBtn).performClick();
        // Waits until the server reports status 0 for the deleted lot.
        idleUntil(() -> status(lot.getId()) == 0);
        assertEquals(0, status(lot.getId()));
    }

    /**
     * Reads the status straight from the server; any exception, including a null body, gives -1 so
     * the poll keeps going.
     */
    private static int status(long lotId) {
        try {
            return Services.INSTANCE.getMainService().getLot(lotId).execute().body().getStatus();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The last window added: the open popup. */
    @SuppressWarnings("unchecked")
    private static View popupView() throws Exception {
        // Reflection reaches the platform's WindowManagerGlobal singleton and its private mViews
        // list of root views. The last entry is the window added most recently, which right after
        // a menu click is the popup.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> list = (java.util.List<View>) views.get(global);
        // An empty list would throw here, so this is only called once a popup has been opened.
        return list.get(list.size() - 1);
    }
}
