/*
 * Drives the role-choice onboarding under Robolectric: splash starts main, main starts a
 * GeneralFragmentActivity hosting IntroFeedbackFragment, and taps move through its pages. Before
 * signs a user in past the intro, with no location type, forced lot, deep link or giver flag and
 * the intro dialog not yet shown, so role choice is what main opens. After resets the flags and
 * token, since Settings outlives each test. Pages are known by the text on their buttons, because
 * the same button ids carry different labels on different pages.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.SplashActivity;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.intro.IntroFeedbackFragment;
import by.dramebex.lot.create.LotCreateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Role-choice onboarding, opened by main while it has not been shown: give, give-and-get/get, how it works, close. */
@RunWith(RobolectricTestRunner.class)
public class RoleChoiceJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void loggedInNotShown() throws Exception {
        JobTests.awaitStart();
        JobTests.login();
        // Marking the intro shown lets splash go past IntroActivity.
        settings.setIntroShown(true);
        // Clearing these routes leaves main as splash's only destination.
        settings.setLocationType(null);
        settings.setForceCreateLot(false);
        settings.setDeepLinkInfo(null);
        settings.setGiver(false);
        // While this flag is false, main opens the role choice; the close test shows main stops
        // once it is set.
        settings.setIntroDialogShown(false);
    }

    @After
    public void freshState() {
        settings.setIntroShown(false);
        settings.setIntroDialogShown(false);
        settings.setAccessToken(null);
        settings.setGiver(false);
    }

    /** Main as the launcher opens it; returns what main started next. */
    private static Intent openMain() {
        // Main is built from the exact intent splash started, so it gets the same extras as a real
        // launch.
        Intent main = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idles the main looper so work main posted during start-up runs before asking what it
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when main started nothing, which the close test asserts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ActivityController<GeneralFragmentActivity> openRoleChoice() {
        Intent choice = openMain();
        assertEquals(IntroFeedbackFragment.class.getName(), choice.getStringExtra("fragment"));
        return Robolectric.buildActivity(GeneralFragmentActivity.class, choice).setup();
    }

    /** Taps a button and waits for the page it leads to, known by the text its button now shows. */
    private static void tap(Activity activity, int button, int nextButton, int nextText) throws Exception {
        activity.findViewById(button).performClick();
        String text = activity.getString(nextText);
        // idleUntil returns false if the text never appears, so the assertion fails instead of the
        // test hanging.
        assertTrue(JobTests.idleUntil(() -> text.equals(((TextView) activity.findViewById(nextButton)).getText().toString())));
    }

    @Test
    public void giveOpensLotCreationAndHowItWorksItsPage() throws Exception {
        ActivityController<GeneralFragmentActivity> controller = openRoleChoice();
        GeneralFragmentActivity choice = controller.get();
        // The description button starts a screen whose "url" extra is the how-it-works page.
        choice.findViewById(ViewIds.btnDescription).performClick();
        assertEquals(WebUrls.howItWorksUrl, shadowOf(choice).getNextStartedActivity().getStringExtra("url"));

        // "Give" keeps btn1 but relabels it, and it stores the giver flag.
        tap(choice, ViewIds.btn1, ViewIds.btn1, R.string.intro_give_btn_1);
        assertTrue(settings.isGiver());
        // The second btn1 tap starts lot creation tagged "onboarding_give" and finishes the choice
        // screen.
        choice.findViewById(ViewIds.btn1).performClick();
        Intent create = shadowOf(choice).getNextStartedActivity();
        assertEquals(LotCreateFragment.class.getName(), create.getStringExtra("fragment"));
        assertEquals("onboarding_give", create.getBundleExtra("args").getString("source"));
        assertTrue(choice.isFinishing());
        // The shown flag is checked only after destroy.
        controller.destroy();
        assertTrue(settings.isIntroDialogShown());
    }

    @Test
    public void giveAndGetLeadsThroughGetsInviteToTheLastPage() throws Exception {
        GeneralFragmentActivity choice = openRoleChoice().get();
        // "Give and get" leads to a page whose btn3 reads intro_give_btn_3, and btn3 there leads
        // to the get page.
        tap(choice, ViewIds.btn2, ViewIds.btn3, R.string.intro_give_btn_3);
        tap(choice, ViewIds.btn3, ViewIds.btn3, R.string.intro_get_btn_3);
        // "Get" invites friends with the user's referral code.
        choice.findViewById(ViewIds.btn1).performClick();
        // The started activity is a chooser; the share intent it wraps sits in EXTRA_INTENT.
        Intent invite = shadowOf(choice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getUserProfile().getReferralCode()));
        // The last page's btn1 reads intro_go_btn_1, and tapping it finishes the flow.
        tap(choice, ViewIds.btn3, ViewIds.btn1, R.string.intro_go_btn_1);
        choice.findViewById(ViewIds.btn1).performClick();
        assertTrue(choice.isFinishing());
        // This path never sets the giver flag.
        assertFalse(settings.isGiver());
    }

    @Test
    public void closeMarksItShownSoMainNoLongerOpensIt() {
        ActivityController<GeneralFragmentActivity> controller = openRoleChoice();
        controller.get().findViewById(ViewIds.close).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Main started nothing, so closing stored the flag that stops main from opening the choice
        // again.
        assertNull(openMain());
    }
}
