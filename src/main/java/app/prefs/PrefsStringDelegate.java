/*
 * Backs a String property with an entry in a SharedPreferences object that the delegate holds
 * itself, so thisRef is ignored and any owner can use it. Reads and writes key the entry by the
 * explicit key or, when that is null, by the property name.
 */
package app.prefs;

import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

public final class PrefsStringDelegate {
    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    public PrefsStringDelegate(SharedPreferences preferences, String defaultValue, String key) {
        this.preferences = preferences;
        this.defaultValue = defaultValue;
        this.key = key;
    }

    public PrefsStringDelegate(SharedPreferences preferences) {
        // With a null default and a null key, a missing entry reads as null and the property name
        // serves as the key.
        this(preferences, null, null);
    }

    // Bits 2 and 4 of the mask mark defaultValue and key as omitted.
    public PrefsStringDelegate(SharedPreferences preferences, String defaultValue, String key, int i, DefaultConstructorMarker marker) {
        // Bit 1 is not checked because preferences has no default; mask 6 keeps only preferences.
        this(preferences, (i & 2) != 0 ? null : defaultValue, (i & 4) != 0 ? null : key);
    }

    public final String getValue(Object thisRef, KProperty<?> property) {
        SharedPreferences prefs = this.preferences;
        String prefKey = this.key;
        // Without an explicit key the property name is used.
        if (prefKey == null) {
            prefKey = property.getName();
        }

        return prefs.getString(prefKey, this.defaultValue);
    }

    public final void setValue(Object thisRef, KProperty<?> property, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        String prefKey = this.key;
        if (prefKey == null) {
            prefKey = property.getName();
        }

        editor.putString(prefKey, value).apply();
    }
}
