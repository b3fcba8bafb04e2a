/*
 * Bound property handle for lotLocationJson; its receiver is one SharedPreferences, and each get
 * or set goes through SharedPrefsKt to lotLocationDelegate, paired there with properties[2].
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Property handle for lotLocationJson that forwards to SharedPrefsKt. The getName() and getSignature() methods
 * match properties[2] there, and set accepts only a String.
 */
final class LotLocationJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        // Throws ClassCastException if the receiver is not a SharedPreferences.
        return SharedPrefsKt.getLotLocationJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setLotLocationJson((SharedPreferences) this.receiver, (String) obj);
    }

    LotLocationJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "lotLocationJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        // Same package container SharedPrefsKt builds for its properties array, so owner, name and
        // signature all agree with properties[2].
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getLotLocationJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
