/*
 * Bound, mutable property handle for categoriesJson: it keeps one SharedPreferences as its
 * receiver and forwards every get and set to the static pair in SharedPrefsKt, which reads or
 * writes through categoriesDelegate with properties[4].
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Reads and writes categoriesJson through SharedPrefsKt. The getName() and getSignature() methods give the same
 * name and signature as SharedPrefsKt.properties[4].
 */
final class CategoriesJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        // Throws ClassCastException if the bound receiver is not a SharedPreferences.
        return SharedPrefsKt.getCategoriesJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        // A non-String value throws ClassCastException here; null passes the cast.
        SharedPrefsKt.setCategoriesJson((SharedPreferences) this.receiver, (String) obj);
    }

    /**
     * The given preferences become the receiver that get and set cast back.
     */
    CategoriesJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "categoriesJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getCategoriesJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
