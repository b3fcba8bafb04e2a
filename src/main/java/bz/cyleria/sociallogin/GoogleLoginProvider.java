package bz.cyleria.sociallogin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Google login: Google Sign-In (play-services-auth) is not on the class path and
 * its sign-in cannot complete here, so this provider completes at once with a local test identity.
 */
public final class GoogleLoginProvider implements SocialLoginProvider {

    private final SocialLoginListener listener;

    public GoogleLoginProvider(SocialLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void startLogin(Activity activity) {
        listener.onLoginResult(new LoginResult(true, SocialLogin.LoginType.GOOGLE, "local-test-user",
                "local-test-token", "Test", "User", null, "test.user@localhost", null));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
