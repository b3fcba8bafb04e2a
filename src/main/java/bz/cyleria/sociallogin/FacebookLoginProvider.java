/*
 * Signs a user in with the Facebook SDK and reports the outcome to one SocialLoginListener.
 * startLogin either reports an unexpired current token at once or starts the SDK login. The host
 * activity must then pass its results to onActivityResult, which hands them through the
 * CallbackManager to loginCallback. Success carries only the user id and token, cancel reports
 * null, and an error carries the SDK's localized message.
 */
package bz.cyleria.sociallogin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FacebookLoginProvider implements SocialLoginProvider {

    public SocialLoginListener getListener() {
        return this.listener;
    }

    private final SocialLoginListener listener;
    private final FacebookCallback<com.facebook.login.LoginResult> loginCallback;

    @Override
    public void startLogin(Activity activity) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A current token that has not expired is reported at once, without starting the SDK login.
        if (token != null && !token.isExpired()) sendLoginSuccess(token);
        else {
            // The callback is registered on every login start, before the login is started.
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
            // Read permissions for the public profile and email are requested, and the outcome
            // arrives later through onActivityResult, not as a return value of this call.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Mask 496 sets bits 16, 32, 64, 128 and 256, so first name, last name, avatar, email and
     * error message stay null and only the user id and token are filled.
     */
    private void sendLoginSuccess(AccessToken accessToken) {
        getListener().onLoginResult(new LoginResult(true, SocialLogin.LoginType.FB,
                accessToken.getUserId(), accessToken.getToken(), null, null, null, null, null, 496, null));
    }

    public FacebookLoginProvider(final SocialLoginListener listener) {
        super();
        this.listener = listener;
        this.callbackManager = CallbackManager.Factory.create();
        this.loginCallback = new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                sendLoginSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                getListener().onLoginResult(null);
            }

            @Override
            public void onError(FacebookException error) {
                // Mask 252 sets every bit from 4 to 128, nulling id, token, first name, last name,
                // avatar and email, so the localized error message is the only value kept.
                getListener().onLoginResult(new LoginResult(false, SocialLogin.LoginType.FB,
                        null, null, null, null, null,
                        null, error.getLocalizedMessage(), 252, null));
            }
        };
    }

    private final CallbackManager callbackManager;

    public static final FacebookLoginProvider.Companion companion = new FacebookLoginProvider.Companion(null);

    public static final class Companion {
        /**
         * Logs out through the shared LoginManager, which clears the SDK's current token so the
         * next startLogin runs the full login instead of reusing it.
         */
        public final void logOut() {
            LoginManager.getInstance().logOut();
        }

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
