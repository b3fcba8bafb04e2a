/*
 * Runs one fresh-install login from LoginActivity's Google button through SocialLogin, the server
 * login, location onboarding and MainActivity. Each screen's started intent is taken from
 * Robolectric's shadow and used to build the next activity, so the test follows the app's own
 * navigation. The Settings flags set at the start decide which path main takes after onboarding.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.intro.IntroFeedbackFragment;
import by.dramebex.login.LoginActivity;

import bz.cyleria.sociallogin.SocialLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Login: the Google button runs SocialLogin with the sign-in stand-in; the server login stores tokens and profile and opens
 * location onboarding, after which main opens the role choice for the new user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    @Test
    public void googleLoginStoresTokensAndLeadsThroughLocationOnboardingToTheRoleChoice() throws Exception {
        settings.setIntroDialogShown(false); // a fresh install
        settings.setForceCreateLot(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ViewIds.google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SocialLogin.class.getName(), request.intent.getComponent().getClassName());
        // The start-for-result is also listed among plain started activities; that entry is
        // drained so the polling below only sees the next screen.
        shadowOf(login).getNextStartedActivity();

        // SocialLogin sets its result during setup here, so its result code and intent can be read
        // right after.
        SocialLogin social = Robolectric.buildActivity(SocialLogin.class, request.intent).setup().get();
        shadowOf(login).receiveResult(request.intent, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());

        Intent next = null;
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
        // round because the server login answers on another thread.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
            if (next == null) Thread.sleep(25);
        }
        assertNotNull("location onboarding did not open", next);
        assertEquals(GeneralFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(settings.getAccessToken());
        assertNotNull(settings.getUserProfile());
        // The login leaves the location state at "waiting" until onboarding finishes.
        assertEquals("waiting", settings.getLocationState());

        // A city picked on the map ends location onboarding.
        GeneralFragmentActivity onboarding = Robolectric.buildActivity(GeneralFragmentActivity.class, next).setup().get();
        onboarding.findViewById(ViewIds.mapBtn).performClick();
        // The map picker is answered with RESULT_OK and an empty intent.
        shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The first start after the pick is skipped; the one after it is main.
        shadowOf(onboarding).getNextStartedActivity();
        Intent main = shadowOf(onboarding).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the intro dialog not yet shown, main's next start names IntroFeedbackFragment in
        // its fragment extra.
        assertEquals(IntroFeedbackFragment.class.getName(), shadowOf(mainActivity).getNextStartedActivity().getStringExtra("fragment"));
    }
}
