package bz.cyleria.sociallogin;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

/**
 * VK login. Results are delivered through callback once onActivityResult is forwarded.
 */
public final class VkLoginProvider implements SocialLoginProvider {


    public SocialLoginListener getListener() {
        return this.listener;
    }

    public void startLogin(final Activity activity) {
        i.f.a.a.d.a(activity, Arrays.asList(i.f.a.a.p.f_2.OFFLINE, i.f.a.a.p.f_2.EMAIL));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return i.f.a.a.d.a(requestCode, resultCode, data, callback);
    }

    private final SocialLoginListener listener;
    private final i.f.a.a.p.b callback;

    public VkLoginProvider(final SocialLoginListener listener) {
        super();
        this.listener = listener;
        this.callback = new i.f.a.a.p.b() {
            @Override
            public void a(i.f.a.a.p.a token) {
                // Mask 368 = 16+32+64+256 keeps id, token and email and nulls the rest.
                getListener().onLoginResult(new LoginResult(true, SocialLogin.LoginType.VK,
                        String.valueOf(token.d()), token.a(), null, null, null,
                        token.b(), null, 368, null));
            }

            // Every code other than 1 becomes a failure with the fixed message "Error"; mask 252
            // keeps only that field.
            @Override
            public void a(int errorCode) {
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
