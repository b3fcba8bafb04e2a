/*
 * Stores a login type and a LoginResult as Intent extras and reads them back. The type is stored
 * as its enum ordinal under "loginType", with -1 for null, and the result is stored as a
 * Parcelable under "loginResult".
 */
package bz.cyleria.sociallogin;

import android.content.Intent;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntentLoginKt {

    public static final SocialLogin.LoginType getLoginType(Intent intent) {
        return readLoginType(intent);
    }

    private static final void putLoginType(Intent intent, SocialLogin.LoginType type) {
        intent.putExtra("loginType", type != null ? type.ordinal() : -1);
    }

    // -1 marks a missing login type
    private static final SocialLogin.LoginType readLoginType(Intent intent) {
        Integer value = intent.getIntExtra("loginType", -1);
        SocialLogin.LoginType type = null;
        // The default -1 from a missing extra becomes null, so no type is read; any other value is
        // used as an index into values(), whose order must match the order used when it was
        // written.
        value = value != -1 ? value : null;
        if (value != null) {
            int index = value;
            type = SocialLogin.LoginType.values()[index];
        }

        return type;
    }

    public static final void setLoginType(Intent intent, SocialLogin.LoginType type) {
        putLoginType(intent, type);
    }

    @Nullable
    public static final LoginResult getLoginResult(@NotNull Intent intent) {
        Parcelable extra = intent.getParcelableExtra("loginResult");
        return (LoginResult) extra;
    }

    public static final void setLoginResult(@NotNull Intent intent, @Nullable LoginResult result) {
        intent.putExtra("loginResult", result);
    }
}
