/*
 * Stores and reads two login options in an Android Bundle: a SocialLogin.LoginType and a
 * force-login flag. The public getters and setters forward to private helpers. Those helpers use
 * each property reference's name as the Bundle key. So a value written with setLoginType is read
 * back by getLoginType under "loginType", and the flag travels under "forceLogin".
 */
package by.dramebex.login;

import android.os.Bundle;

import bz.cyleria.sociallogin.SocialLogin;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LoginArguments {
    static final KProperty[] propertyReferences;

    static {
        // Index 0 pairs with loginType and index 1 with forceLogin. Each property is stored under
        // its reference's name, so reordering these would swap the keys.
        KProperty[] references = new KProperty[2];
        MutablePropertyReference1Impl loginTypeReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(LoginArguments.class, "GiveAway-2.3.137_release"), "loginType",
                "getLoginType(Landroid/os/Bundle;)Lbz/cyleria/sociallogin/SocialLogin$LoginType;");
        Reflection.mutableProperty1(loginTypeReference);
        references[0] = loginTypeReference;
        MutablePropertyReference1Impl forceLoginReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(LoginArguments.class, "GiveAway-2.3.137_release"), "forceLogin",
                "getForceLogin(Landroid/os/Bundle;)Z");
        Reflection.mutableProperty1(forceLoginReference);
        references[1] = forceLoginReference;
        propertyReferences = references;
    }

    /**
     * Returns false when the flag was never stored in this Bundle.
     */
    public static final boolean getForceLogin(Bundle bundle) {
        return readForceLogin(bundle);
    }

    /**
     * Returns null when no login type was stored, since Bundle.getSerializable yields null for a
     * missing key. It throws ClassCastException if a different Serializable sits under that key.
     */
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
        // putSerializable replaces any earlier value under the same key; a null value is stored as
        // a null entry and reads back as null.
        thisRef.putSerializable(propertyReferences[0].getName(), value);
    }

    private static final void storeForceLogin(Bundle thisRef, boolean value) {
        thisRef.putBoolean(propertyReferences[1].getName(), value);
    }

    private static final boolean readForceLogin(Bundle thisRef) {
        return thisRef.getBoolean(propertyReferences[1].getName(), false);
    }

    private static final SocialLogin.LoginType readLoginType(Bundle thisRef) {
        return (SocialLogin.LoginType) thisRef.getSerializable(propertyReferences[0].getName());
    }
}
