/*
 * Drives LoginActivity under Robolectric through Facebook and VK logins, the Google dialog shown
 * after a cancel, the policy links and a referral code, and checks the outcome against the server
 * and Firestore. Settings is one instance for the whole JVM, so each test first clears the profile
 * and token, and @After clears the referrer, location type and token. The login helpers chain
 * together: a button click leaves a started-for-result intent, socialLogin builds SocialLogin from
 * it, answers the SDK screen with a made-up result and hands SocialLogin's result back to the
 * login screen. assertSignedInWith then waits for the stored profile and compares user ids.
 * Identities come from System.nanoTime, so each run signs in a user the server has not seen.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.login.LoginActivity;
import by.dramebex.network.Services;
import by.dramebex.network.request.SocialLoginRequest;
import by.dramebex.network.response.LoginResponse;

import bz.cyleria.sociallogin.IntentLoginKt;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Login extras: Facebook and VK through their SDKs, buttons by language, the "use Google" dialog, privacy/terms links, the referral code. */
@RunWith(RobolectricTestRunner.class)
public class LoginExtrasJobTest {

    /**
     * One Settings object for the process: values written here carry over into later tests in the
     * same JVM, hence the clearing before and after each test.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void signedOut() throws Exception {
        JobTests.awaitStart();
        signOut();
    }

    /** No stored profile, else the login screen moves on at once (a login's profile reaches its LiveData by a post). */
    private void signOut() {
        // Idling first runs any post still queued by an earlier login, so that profile lands
        // before it is cleared rather than after.
        shadowOf(Looper.getMainLooper()).idle();
        settings.setUserProfile(null);
        settings.setAccessToken(null);
    }

    @After
    public void freshState() {
        // A referrer left here would pre-fill and lock the code field in every later login screen
        // of this JVM.
        settings.setReferrer(null);
        settings.setLocationType(null);
        settings.setAccessToken(null);
    }

    private static LoginActivity openLogin() {
        // setup() runs create, start and resume; the idle then lets posted observer work run, so
        // button visibility reflects the signed-out state.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static SocialLogin.LoginType clickLogin(LoginActivity login, int button) {
        login.findViewById(button).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so each click's intent is
        // read once; with no start it returns null and this line throws.
        return IntentLoginKt.getLoginType(shadowOf(login).getNextStartedActivityForResult().intent);
    }

    private static SocialLogin.LoginType clickInDialog(LoginActivity login, Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // The dialog has to close itself on the click; a dialog left open fails here.
        assertFalse(dialog.isShowing());
        return IntentLoginKt.getLoginType(shadowOf(login).getNextStartedActivityForResult().intent);
    }

    /**
     * The button's login through SocialLogin and the real SDK, started as at a process start: the SDK's
     * login screen ends with resultCode and the data that sdkResult makes of the intent that started it,
     * and SocialLogin's outcome goes back to the login screen.
     */
    private static void socialLogin(LoginActivity login, int button, int resultCode, Function<Intent, Intent> sdkResult) throws Exception {
        AppHost.startProcess();
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // SocialLogin gets the exact intent the login screen sent, so it reads the same login type
        // and, during setup, starts the SDK's own screen.
        SocialLogin social = Robolectric.buildActivity(SocialLogin.class, request.intent).setup().get();
        // sdkResult is given this intent so it can read the request the SDK packed into it.
        Intent sdk = shadowOf(social).getNextStartedActivityForResult().intent;
        // Delivers the SDK screen's result to SocialLogin as if that screen had finished; a null
        // intent from sdkResult gives a result with no data.
        shadowOf(social).receiveResult(sdk, resultCode, sdkResult.apply(sdk));
        // SocialLogin's result code and intent are forwarded unchanged, so the login screen sees
        // what a real return would give it.
        shadowOf(login).receiveResult(request.intent, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
    }

    /** The signed-in user is the one that the server's login with service and identity answers. */
    private void assertSignedInWith(SocialLoginRequest.Service service, String identity) throws Exception {
        // The server login runs off the main thread; the profile appearing is the sign that it
        // completed, and the message is shown on timeout.
        assertTrue("no login reached the server", JobTests.idleUntil(() -> settings.getUserProfile() != null));
        assertNotNull(settings.getAccessToken());
        // A second server login with the same service and identity must answer with the user
        // already created, so equal ids prove the stored user is tied to that identity.
        LoginResponse again = Services.INSTANCE.getMainService().login(new SocialLoginRequest(service, identity, "token", null, false)).execute().body();
        assertEquals(again.getUser().getId(), settings.getUserId());
    }

    @Test
    public void facebookLoginReachesTheServer() throws Exception {
        // A new Facebook user id for each run.
        String identity = "fb-" + System.nanoTime();
        socialLogin(openLogin(), ViewIds.facebook, Activity.RESULT_OK, sdk -> {
            try {
                // The result must be built from the request object the SDK placed in the intent's
                // bundle extra.
                Parcelable request = sdk.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
                // The result factory is looked up by reflection and made accessible before it is
                // invoked.
                Method success = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
                success.setAccessible(true);
                // The token's user id is the generated identity, which is what the server
                // receives; the remaining nulls leave the optional fields unset.
                AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), identity,
                        Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
                // The SDK reads its result back from this extra key; with RESULT_OK it counts as a
                // success.
                return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) success.invoke(null, request, token));
            } catch (ReflectiveOperationException e) {
                // A Function cannot throw checked exceptions, so reflection failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        assertSignedInWith(SocialLoginRequest.Service.facebook, identity);
    }

    @Test
    public void vkLoginReachesTheServer() throws Exception {
        // The mask keeps the low 30 bits, so the id always lies between 0 and 1073741823 and fits
        // a positive int.
        String identity = String.valueOf(System.nanoTime() & 0x3fffffff); // VK user ids are ints
        socialLogin(openLogin(), ViewIds.vkontakte, Activity.RESULT_OK,
                sdk -> new Intent().putExtra("extra-token-data", "access_token=vk-token&user_id=" + identity + "&email=vk@example.com"));
        assertSignedInWith(SocialLoginRequest.Service.vkontakte, identity);
    }

    @Test
    public void cancelledFacebookLoginOffersGoogleButAFailedGoogleOneDoesNot() throws Exception {
        LoginActivity login = openLogin();
        // The default language shows the plain pair of buttons.
        assertTrue(login.findViewById(ViewIds.facebook).isShown());
        assertTrue(login.findViewById(ViewIds.vkontakte).isShown());
        assertFalse(login.findViewById(ViewIds.facebookEn).isShown());
        assertFalse(login.findViewById(ViewIds.vkontakteEn).isShown());
        // This click also takes its own started intent off the queue, so socialLogin below reads
        // the Facebook one rather than this VK one.
        assertEquals(SocialLogin.LoginType.VK, clickLogin(login, ViewIds.vkontakte));

        socialLogin(login, ViewIds.facebook, Activity.RESULT_CANCELED, sdk -> {
            // Only the SDK screen's class is checked; returning null gives the cancel no data.
            assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());
            return null;
        });
        // The cancel makes the login screen show the dialog that offers Google.
        Dialog google = ShadowDialog.getLatestDialog();
        assertTrue(google.isShowing());
        assertEquals(login.getString(R.string.wrong_login),
                ((TextView) google.findViewById(ViewIds.dialogAppConfigTitle)).getText().toString());
        // Its button closes the dialog and starts a Google login.
        assertEquals(SocialLogin.LoginType.GOOGLE, clickInDialog(login, google, ViewIds.dialogAppConfigBtn));

        // A freshly built Google intent matches the one started from the dialog, so the cancelled
        // result reaches that request.
        shadowOf(login).receiveResult(SocialLogin.createIntent(login, SocialLogin.LoginType.GOOGLE), Activity.RESULT_CANCELED, null);
        // The dialog shown after the Facebook cancel is still the only one: a failed Google login
        // adds none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyAndTermsLinksOpenTheirInfoPages() {
        LoginActivity login = openLogin();
        TextView links = login.findViewById(ViewIds.privacy_terms);
        Spanned text = (Spanned) links.getText();
        Set<String> urls = new HashSet<>();
        // Each clickable span is clicked in turn, and the page it starts is taken right after,
        // before the next span can queue another.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(links);
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            urls.add(page.getStringExtra("url"));
        }
        // Comparing sets ignores span order; a duplicated link would collapse to one entry and
        // fail against the two expected.
        Set<String> expected = new HashSet<>();
        expected.add(WebUrls.infoUrl + "terms");
        expected.add(WebUrls.infoUrl + "privacy");
        assertEquals(expected, urls);
    }

    @Test
    public void storedReferrerFillsTheCodeAndTheLoginCreditsTheInviter() throws Exception {
        // The inviter is a fresh user; their own referral code is the code the invited login will
        // carry.
        long inviter = JobTests.login();
        String code = settings.getUserProfile().getReferralCode();
        // Karma is read before the invite so the credit can be checked as a difference.
        long before = karma(inviter);
        signOut();
        // The referrer is stored after sign-out, so the login screen opened next reads it at
        // creation.
        settings.setReferrer(code);

        LoginActivity login = openLogin();
        EditText field = login.findViewById(ViewIds.editReferralCode);
        assertEquals(code, field.getText().toString());
        // The pre-filled code cannot be edited.
        assertFalse(field.isEnabled());

        login.findViewById(ViewIds.google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The same start is also listed among plain started activities; that entry is drained
        // here.
        shadowOf(login).getNextStartedActivity();
        // A new identity (the sign-in stand-in always gives the same one): only a new user is credited to an inviter.
        Intent signedIn = new Intent();
        IntentLoginKt.setLoginResult(signedIn, new LoginResult(true, SocialLogin.LoginType.GOOGLE, "invited-" + System.nanoTime(),
                "token", null, null, null, "invited@example.com", null));
        // The result goes straight to the login screen, without SocialLogin.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, signedIn);
        // The credit is exactly 5 karma, e.g. 10 before means 15 after; it arrives asynchronously,
        // hence the wait.
        assertTrue("the inviter was not credited", JobTests.idleUntil(() -> karma(inviter) == before + 5));
    }

    private static long karma(long userId) {
        // getLong returns a Long that is unboxed here, so a profile without a karma field throws
        // instead of reading as 0.
        return FirebaseFirestore.getInstance().document("dev/user/" + userId + "/profile").get().getResult().getLong("karma");
    }
}
