/*
 * Bound, mutable property handle for locationJson, holding one SharedPreferences as receiver; get
 * and set pass it to the static accessors, which reach locationDelegate with properties[1].
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Reads and writes locationJson through SharedPrefsKt. The getName() and getSignature() methods give the same name
 * and signature as SharedPrefsKt.properties[1].
 */
final class LocationJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        return SharedPrefsKt.getLocationJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        // A non-String value throws ClassCastException here; null passes the cast.
        SharedPrefsKt.setLocationJson((SharedPreferences) this.receiver, (String) obj);
    }

    /**
     * This SharedPreferences becomes the receiver that get and set cast back.
     */
    LocationJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "locationJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getLocationJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
