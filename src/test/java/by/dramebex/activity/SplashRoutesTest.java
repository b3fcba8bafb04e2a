/*
 * Launches SplashActivity under Robolectric and checks what it starts next for each state of the
 * Settings values its routing reads: intro not shown, no access token, a "waiting" location type,
 * a forced lot, a plain signed-in user and a lot link. Each route is identified by the started
 * intent's component and, for GeneralFragmentActivity, its "fragment" extra. Both Before and After
 * reset those values, so the tests do not depend on their order.
 */
package by.dramebex.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.intro.IntroActivity;
import by.dramebex.intro.forcelot.ForceCreateFragment;
import by.dramebex.location.LocationModeFragment;
import by.dramebex.login.LoginActivity;
import by.dramebex.lot.detail.LotDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Each route of the launcher, picked from the app's own Settings. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    /** Settings outlives each test's App in this JVM: the values the routes read start, and are left, as on a fresh install. */
    @Before
    @After
    public void freshInstall() {
        settings.setIntroShown(false);
        settings.setAccessToken(null);
        settings.setLocationType(null);
        settings.setForceCreateLot(false);
    }

    private ShadowActivity launch(Intent intent) {
        // setup drives the activity through start-up, so any activity it starts while routing is
        // recorded on its shadow.
        return Shadows.shadowOf(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    private ShadowActivity launch() {
        // With no intent, Robolectric supplies a default one, as in a launch without a link.
        return launch(null);
    }

    private void loggedIn() {
        // Here "logged in" means the intro was shown and some access token is set.
        settings.setIntroShown(true);
        settings.setAccessToken("token");
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void freshInstallShowsIntro() {
        // With nothing set, the intro comes before the token check.
        assertEquals(IntroActivity.class.getName(), component(launch().getNextStartedActivity()));
    }

    @Test
    public void noTokenShowsLogin() {
        settings.setIntroShown(true);
        // The intro is done but no token is set, so login is next.
        assertEquals(LoginActivity.class.getName(), component(launch().getNextStartedActivity()));
    }

    @Test
    public void waitingLocationShowsLocationOnboarding() {
        loggedIn();
        // Location type "waiting" sends a signed-in user to location onboarding before main.
        settings.setLocationType("waiting");
        Intent next = launch().getNextStartedActivity();
        assertEquals(GeneralFragmentActivity.class.getName(), component(next));
        assertEquals(LocationModeFragment.class.getName(), next.getStringExtra("fragment"));
    }

    @Test
    public void forcedLotShowsForceCreate() {
        loggedIn();
        settings.setForceCreateLot(true);
        Intent next = launch().getNextStartedActivity();
        assertEquals(GeneralFragmentActivity.class.getName(), component(next));
        assertEquals(ForceCreateFragment.class.getName(), next.getStringExtra("fragment"));
    }

    @Test
    public void loggedInShowsMain() {
        loggedIn();
        Intent next = launch().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), component(next));
        // A plain launch opens main on page 0.
        assertEquals(0, PageIntentKt.getPage(next));
    }

    @Test
    public void lotLinkShowsMainThenLotDetail() {
        loggedIn();
        // The lot id 42 travels in the link's query string.
        ShadowActivity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.service.example?lot_id=42&source=share_lot")));
        // The newest start comes first: the lot detail on top of the navigation point and main.
        Intent detail = splash.getNextStartedActivity();
        assertEquals(LotDetailActivity.class.getName(), component(detail));
        assertEquals(NavigatePointActivity.class.getName(), component(splash.getNextStartedActivity()));
        assertEquals(MainActivity.class.getName(), component(splash.getNextStartedActivity()));
        // The lot detail receives the id parsed from the link.
        assertEquals(42, ExtKt.getLotId(detail));
    }
}
