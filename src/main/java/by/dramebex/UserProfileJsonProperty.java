/*
 * Bound, mutable property handle for userProfileJson, holding one SharedPreferences as receiver;
 * get and set reach userProfileDelegate through the static accessors in SharedPrefsKt, paired
 * there with properties[0].
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Reads and writes userProfileJson through SharedPrefsKt. The getName() and getSignature() methods give the same
 * name and signature as SharedPrefsKt.properties[0].
 */
final class UserProfileJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        // Throws ClassCastException if the receiver is not a SharedPreferences.
        return SharedPrefsKt.getUserProfileJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setUserProfileJson((SharedPreferences) this.receiver, (String) obj);
    }

    UserProfileJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "userProfileJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        // Same package container SharedPrefsKt uses for its properties array, so the owners agree.
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getUserProfileJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
