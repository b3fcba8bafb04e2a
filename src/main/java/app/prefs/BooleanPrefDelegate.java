/*
 * Backs a boolean property with a SharedPreferences entry, where the preferences object is the
 * property owner passed in as thisRef. getValue and setValue pick the key the same way, using the
 * explicit key or else the property name, so a read finds what a write stored.
 */
package app.prefs;

import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

public final class BooleanPrefDelegate {
    private final boolean defaultValue;
    private final String key;

    public final boolean getValue(SharedPreferences thisRef, KProperty<?> property) {
        SharedPreferences prefs = thisRef;
        String prefKey = this.key;
        // Without an explicit key the property name is used.
        if (prefKey == null) {
            prefKey = property.getName();
        }

        return prefs.getBoolean(prefKey, this.defaultValue);
    }

    public final void setValue(SharedPreferences thisRef, KProperty<?> property, boolean value) {
        SharedPreferences.Editor editor = thisRef.edit();
        String prefKey = this.key;
        if (prefKey == null) {
            prefKey = property.getName();
        }

        // apply writes to disk in the background but updates the in-memory value at once, so a
        // following getValue already sees the new value.
        editor.putBoolean(prefKey, value).apply();
    }

    public BooleanPrefDelegate(boolean defaultValue, String key) {
        this.defaultValue = defaultValue;
        this.key = key;
    }

    // Bits 1 and 2 of the mask mark defaultValue and key as omitted.
    public BooleanPrefDelegate(boolean defaultValue, String key, int i, DefaultConstructorMarker marker) {
        // Mask 3 gives a default of false and a null key, so the property name becomes the key.
        this((i & 1) != 0 ? false : defaultValue, (i & 2) != 0 ? null : key);
    }
}
