package bz.cyleria.sociallogin;

import android.app.Activity;
import android.content.Intent;

/**
 * To create Login implementation implement this interface.
 */
public interface SocialLoginProvider {

    /**
     * Starts the social login, for example with the Facebook or VK SDK.
     * @param activity context
     */
    void startLogin(Activity activity);

    /**
     * The host activity must forward its results here, or the provider's callback never runs.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
