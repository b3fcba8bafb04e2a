/*
 * Bound property handle whose receiver is one SharedPreferences; each get or set goes through
 * SharedPrefsKt to installInfoDelegate, so this handle and the static accessors read and write the
 * same stored value.
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Property handle for installInfoJson that forwards to SharedPrefsKt. The getName() and getSignature() methods
 * match properties[6] there, and set accepts only a String.
 */
final class InstallInfoJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        // Throws ClassCastException if the receiver is not a SharedPreferences.
        return SharedPrefsKt.getInstallInfoJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setInstallInfoJson((SharedPreferences) this.receiver, (String) obj);
    }

    InstallInfoJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "installInfoJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        // Same package container that SharedPrefsKt uses for properties[6], so owner, name and
        // signature all agree.
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getInstallInfoJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
