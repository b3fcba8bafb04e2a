/*
 * Reads and writes an int named pos kept in a Bundle, using one shared IntPref delegate built with
 * 0. The public getPos and setPos only forward to private helpers. These pass the delegate the
 * bundle and the property reference that the static block builds once.
 */
package by.dramebex.notifications;

import android.os.Bundle;

import app.prefs.IntPref;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PositionArgs {

    // Property reference handed to the bundle delegate on every access.
    static final KProperty[] delegatedProperties;
    private static final IntPref prefsDelegate;

    static {
        KProperty[] properties = new KProperty[1];
        // The reference carries the name pos and a getter signature that takes a Bundle and
        // returns int. The delegate receives it on every read and write.
        MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(PositionArgs.class, "GiveAway-2.3.137_release"),
                "pos", "getPos(Landroid/os/Bundle;)I");
        Reflection.mutableProperty1(property);
        properties[0] = property;
        delegatedProperties = properties;
        prefsDelegate = new IntPref(0);
    }

    public static final int getPos(Bundle bundle) {
        return readPos(bundle);
    }

    public static final void setPos(Bundle bundle, int argsPos) {
        writePos(bundle, argsPos);
    }

    private static final int readPos(Bundle bundle) {
        return prefsDelegate.getValue(bundle, delegatedProperties[0]);
    }

    private static final void writePos(Bundle bundle, int argsPos) {
        prefsDelegate.setValue(bundle, delegatedProperties[0], argsPos);
    }

}
