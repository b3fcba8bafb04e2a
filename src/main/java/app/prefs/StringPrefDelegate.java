/*
 * Backs a String property with a SharedPreferences entry, taking the preferences from the owner
 * passed in as thisRef instead of holding them. Reads return defaultValue when the entry is
 * missing, and writes are committed with apply.
 */
package app.prefs;

import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

public final class StringPrefDelegate {
    private final String key;
    private final String defaultValue;

    public StringPrefDelegate(String defaultValue, String key) {
        this.defaultValue = defaultValue;
        this.key = key;
    }

    // Bits 1 and 2 of the mask mark defaultValue and key as omitted.
    public StringPrefDelegate(String defaultValue, String key, int i, DefaultConstructorMarker marker) {
        // Mask 3 gives a null default and a null key, so a missing entry reads as null under the
        // property name.
        this((i & 1) != 0 ? null : defaultValue, (i & 2) != 0 ? null : key);
    }

    public final String getValue(SharedPreferences thisRef, KProperty<?> property) {
        SharedPreferences prefs = thisRef;
        String prefKey = this.key;
        // Without an explicit key the property name is used.
        if (prefKey == null) {
            prefKey = property.getName();
        }

        // The same key rule as in setValue ties each read to its matching write.
        return prefs.getString(prefKey, this.defaultValue);
    }

    public final void setValue(SharedPreferences thisRef, KProperty<?> property, String value) {
        SharedPreferences.Editor editor = thisRef.edit();
        String prefKey = this.key;
        if (prefKey == null) {
            prefKey = property.getName();
        }

        editor.putString(prefKey, value).apply();
    }
}
