package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.login.LoginActivity;

import bz.cyleria.sociallogin.IntentLoginKt;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Login extras: buttons by language, the "use Google" dialog, privacy/terms links, the referral code. */
@RunWith(RobolectricTestRunner.class)
public class LoginExtrasJobTest {

    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void signedOut() throws Exception {
        JobTests.awaitStart();
        signOut();
    }

    /** No stored profile, else the login screen moves on at once (a login's profile reaches its LiveData by a post). */
    private void signOut() {
        shadowOf(Looper.getMainLooper()).idle();
        settings.setUserProfile(null);
        settings.setAccessToken(null);
    }

    @After
    public void freshState() {
        settings.setReferrer(null);
        settings.setLocationType(null);
        settings.setAccessToken(null);
    }

    private static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static SocialLogin.LoginType clickLogin(LoginActivity login, int button) {
        login.findViewById(button).performClick();
        return IntentLoginKt.getLoginType(shadowOf(login).getNextStartedActivityForResult().intent);
    }

    private static SocialLogin.LoginType clickInDialog(LoginActivity login, Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return IntentLoginKt.getLoginType(shadowOf(login).getNextStartedActivityForResult().intent);
    }

    @Test
    public void cancelledFacebookLoginOffersGoogleButAFailedGoogleOneDoesNot() {
        LoginActivity login = openLogin();
        // The default language shows the plain pair of buttons.
        assertTrue(login.findViewById(ViewIds.facebook).isShown());
        assertTrue(login.findViewById(ViewIds.vkontakte).isShown());
        assertFalse(login.findViewById(ViewIds.facebookEn).isShown());
        assertFalse(login.findViewById(ViewIds.vkontakteEn).isShown());
        assertEquals(SocialLogin.LoginType.VK, clickLogin(login, ViewIds.vkontakte));
        assertEquals(SocialLogin.LoginType.FB, clickLogin(login, ViewIds.facebook));

        Intent social = SocialLogin.createIntent(login, SocialLogin.LoginType.FB);
        shadowOf(login).receiveResult(social, Activity.RESULT_CANCELED, null);
        Dialog google = ShadowDialog.getLatestDialog();
        assertTrue(google.isShowing());
        assertEquals(login.getString(R.string.wrong_login),
                ((TextView) google.findViewById(ViewIds.dialogAppConfigTitle)).getText().toString());
        assertEquals(SocialLogin.LoginType.GOOGLE, clickInDialog(login, google, ViewIds.dialogAppConfigBtn));

        shadowOf(login).receiveResult(social, Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyAndTermsLinksOpenTheirInfoPages() {
        LoginActivity login = openLogin();
        TextView links = login.findViewById(ViewIds.privacy_terms);
        Spanned text = (Spanned) links.getText();
        Set<String> urls = new HashSet<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(links);
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            urls.add(page.getStringExtra("url"));
        }
        Set<String> expected = new HashSet<>();
        expected.add(WebUrls.infoUrl + "terms");
        expected.add(WebUrls.infoUrl + "privacy");
        assertEquals(expected, urls);
    }

    @Test
    public void storedReferrerFillsTheCodeAndTheLoginCreditsTheInviter() throws Exception {
        long inviter = JobTests.login();
        String code = settings.getUserProfile().getReferralCode();
        long before = karma(inviter);
        signOut();
        settings.setReferrer(code);

        LoginActivity login = openLogin();
        EditText field = login.findViewById(ViewIds.editReferralCode);
        assertEquals(code, field.getText().toString());
        assertFalse(field.isEnabled());

        login.findViewById(ViewIds.google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // A new identity (the sign-in stand-in always gives the same one): only a new user is credited to an inviter.
        Intent signedIn = new Intent();
        IntentLoginKt.setLoginResult(signedIn, new LoginResult(true, SocialLogin.LoginType.GOOGLE, "invited-" + System.nanoTime(),
                "token", null, null, null, "invited@example.com", null));
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, signedIn);
        assertTrue("the inviter was not credited", JobTests.idleUntil(() -> karma(inviter) == before + 5));
    }

    private static long karma(long userId) {
        return FirebaseFirestore.getInstance().document("dev/user/" + userId + "/profile").get().getResult().getLong("karma");
    }
}
