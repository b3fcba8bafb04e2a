package app.prefs.delegates;

import android.content.SharedPreferences;

import kotlin.reflect.KProperty;

/**
 * Reads and writes one boolean entry in the preferences given at construction. Without an
 * explicit key the property name is used.
 */
public final class PrefsBooleanDelegate {
    private final SharedPreferences preferences;
    private final boolean defaultValue;
    private final String key;

    public PrefsBooleanDelegate(SharedPreferences preferences, boolean defaultValue, String key) {
        this.preferences = preferences;
        this.defaultValue = defaultValue;
        this.key = key;
    }

    public PrefsBooleanDelegate(SharedPreferences preferences) {
        this(preferences, false, null);
    }

    public final boolean getValue(Object thisRef, KProperty<?> property) {
        return preferences.getBoolean(key != null ? key : property.getName(), defaultValue);
    }

    public final void setValue(Object thisRef, KProperty<?> property, boolean value) {
        preferences.edit().putBoolean(key != null ? key : property.getName(), value).apply();
    }
}
