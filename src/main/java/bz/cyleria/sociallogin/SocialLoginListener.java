package bz.cyleria.sociallogin;

import org.jetbrains.annotations.Nullable;

/**
 * Called for both success and failure; a canceled login arrives as null.
 */
public interface SocialLoginListener {
    /**
     * @param result result or null, if request was canceled
     */
    void onLoginResult(@Nullable LoginResult result);
}
