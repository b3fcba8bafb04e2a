/*
 * Signs a user in through the VK SDK and reports the outcome to one SocialLoginListener.
 * startLogin only launches the SDK login. The host activity must forward its results to
 * onActivityResult, where VK.onActivityResult decides whether they belong to VK and, if so, calls
 * the callback.
 */
package bz.cyleria.sociallogin;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.Arrays;

public final class VkLoginProvider implements SocialLoginProvider {


    public SocialLoginListener getListener() {
        return this.listener;
    }

    public void startLogin(final Activity activity) {
        // Offline and email scopes are requested; the email comes back on the token and is kept in
        // the result.
        VK.login(activity, Arrays.asList(VKScope.OFFLINE, VKScope.EMAIL));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return VK.onActivityResult(requestCode, resultCode, data, callback);
    }

    private final SocialLoginListener listener;
    private final VKAuthCallback callback;

    public VkLoginProvider(final SocialLoginListener listener) {
        super();
        this.listener = listener;
        this.callback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                // The numeric user id is turned into a String, and mask 368 nulls first name, last
                // name, avatar and error message.
                getListener().onLoginResult(new LoginResult(true, SocialLogin.LoginType.VK,
                        String.valueOf(token.getUserId()), token.getAccessToken(), null, null, null,
                        token.getEmail(), null, 368, null));
            }

            // Any code other than 1 yields a failed result with the fixed message "Error" and mask
            // 252, so the error code itself is not passed on.
            @Override
            public void onLoginFailed(int errorCode) {
                // Code 1 is passed on as a canceled login
                if (errorCode == 1) getListener().onLoginResult(null);
                else
                    getListener().onLoginResult(new LoginResult(false, SocialLogin.LoginType.VK,
                            null, null, null, null,
                            null, null, "Error", 252, null));
            }
        };
    }


}
