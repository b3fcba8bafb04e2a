package bz.cyleria.sociallogin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.vk.api.sdk.VK;

/**
 * Transparent screen that runs the login of one provider and finishes with its outcome in the
 * "loginResult" extra (absent when the login was canceled). The host activity's results are
 * forwarded to the provider.
 */
public final class SocialLogin extends Activity implements SocialLoginListener {

    public enum LoginType {
        FB,
        VK,
        GOOGLE
    }

    private SocialLoginProvider provider;

    public static Intent createIntent(Activity activity, LoginType loginType) {
        Intent intent = new Intent(activity, SocialLogin.class);
        IntentLoginKt.setLoginType(intent, loginType);
        return intent;
    }

    /**
     * Called once the app's server accepted the login. The app keeps only its own tokens, so the
     * provider's session is dropped.
     */
    public static void onLoginSuccess(Application application, LoginType loginType) {
        if (loginType == LoginType.FB) FacebookLoginProvider.companion.logOut();
        else if (loginType == LoginType.VK) VK.clearAccessToken(application);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginType loginType = IntentLoginKt.getLoginType(getIntent());
        if (loginType == LoginType.FB) provider = new FacebookLoginProvider(this);
        else if (loginType == LoginType.VK) provider = new VkLoginProvider(this);
        else provider = new GoogleLoginProvider(this);
        // A recreated screen waits for the result of the login already started.
        if (savedInstanceState == null) provider.startLogin(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginResult(LoginResult result) {
        Intent data = new Intent();
        IntentLoginKt.setLoginResult(data, result);
        setResult(result != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
