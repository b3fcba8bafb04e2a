/*
 * Reads and writes a boolean named startLoadFirst kept in a Bundle, using one shared BooleanPref
 * delegate built with false. The static block creates the delegate and a one-element property
 * array before any access. The public getter and setter forward to private helpers that pass the
 * bundle and that reference to the delegate.
 */
package by.dramebex.notifications;

import android.os.Bundle;

import app.prefs.BooleanPref;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class StartLoadFirstArgs {

    // Property reference handed to the bundle delegate on every access.
    static final KProperty[] delegatedProperties;
    private static final BooleanPref prefsDelegate;

    static {
        KProperty[] properties = new KProperty[1];
        // Describes the property as startLoadFirst, with a getter that takes a Bundle and returns
        // boolean, matching getStartLoadFirst.
        MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(StartLoadFirstArgs.class, "GiveAway-2.3.137_release"),
                "startLoadFirst", "getStartLoadFirst(Landroid/os/Bundle;)Z");
        Reflection.mutableProperty1(property);
        properties[0] = property;
        delegatedProperties = properties;
        prefsDelegate = new BooleanPref(false);
    }

    public static final boolean getStartLoadFirst(Bundle bundle) {
        return readStartLoadFirst(bundle);
    }

    public static final void setStartLoadFirst(Bundle bundle, boolean startLoadFirst) {
        writeStartLoadFirst(bundle, startLoadFirst);
    }

    private static final void writeStartLoadFirst(Bundle bundle, boolean startLoadFirst) {
        prefsDelegate.setValue(bundle, delegatedProperties[0], startLoadFirst);
    }

    private static final boolean readStartLoadFirst(Bundle bundle) {
        return prefsDelegate.getValue(bundle, delegatedProperties[0]);
    }

}
