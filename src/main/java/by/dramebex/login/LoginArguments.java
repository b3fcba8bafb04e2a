package by.dramebex.login;

import android.os.Bundle;

import bz.cyleria.sociallogin.SocialLogin;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.n_2;

/**
 * Typed Bundle accessors for the login type and the force-login flag. Callers go through the
 * public getters and setters.
 */
public final class LoginArguments {
    static final k_2[] propertyReferences;
    private static final g.a.a.b loginTypeStorage;
    private static final g.a.a.a forceLoginStorage;

    static {
        // Index 0 pairs with loginType and index 1 with forceLogin. Each storage call passes its
        // matching reference, so reordering these would pair a storage with the other property.
        k_2[] references = new k_2[2];
        n_2 loginTypeReference = new n_2(b0.a(LoginArguments.class, "GiveAway-2.3.137_release"), "loginType",
                "getLoginType(Landroid/os/Bundle;)Lbz/cyleria/sociallogin/SocialLogin$LoginType;");
        b0.a(loginTypeReference);
        references[0] = loginTypeReference;
        n_2 forceLoginReference = new n_2(b0.a(LoginArguments.class, "GiveAway-2.3.137_release"), "forceLogin",
                "getForceLogin(Landroid/os/Bundle;)Z");
        b0.a(forceLoginReference);
        references[1] = forceLoginReference;
        propertyReferences = references;
        loginTypeStorage = new g.a.a.b<>(SocialLogin.LoginType.class);
        forceLoginStorage = new g.a.a.a(false, 1, null);
    }

    public static final boolean getForceLogin(Bundle bundle) {
        return readForceLogin(bundle);
    }

    public static final SocialLogin.LoginType getLoginType(Bundle bundle) {
        return readLoginType(bundle);
    }

    public static final void setForceLogin(Bundle bundle, boolean value) {
        storeForceLogin(bundle, value);
    }

    public static final void setLoginType(Bundle bundle, SocialLogin.LoginType value) {
        storeLoginType(bundle, value);
    }

    private static final void storeLoginType(Bundle thisRef, SocialLogin.LoginType value) {
        loginTypeStorage.a(thisRef, propertyReferences[0], value);
    }

    private static final void storeForceLogin(Bundle thisRef, boolean value) {
        forceLoginStorage.a(thisRef, propertyReferences[1], value);
    }

    private static final boolean readForceLogin(Bundle thisRef) {
        return forceLoginStorage.a(thisRef, propertyReferences[1]);
    }

    private static final SocialLogin.LoginType readLoginType(Bundle thisRef) {
        return (SocialLogin.LoginType) loginTypeStorage.a(thisRef, propertyReferences[0]);
    }
}
