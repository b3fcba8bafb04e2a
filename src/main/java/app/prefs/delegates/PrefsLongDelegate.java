package app.prefs.delegates;

import android.content.SharedPreferences;

import kotlin.reflect.KProperty;

/**
 * Reads and writes one long entry in the preferences given at construction. Without an explicit
 * key the property name is used.
 */
public final class PrefsLongDelegate {
    private final SharedPreferences preferences;
    private final long defaultValue;
    private final String key;

    public PrefsLongDelegate(SharedPreferences preferences, long defaultValue, String key) {
        this.preferences = preferences;
        this.defaultValue = defaultValue;
        this.key = key;
    }

    public PrefsLongDelegate(SharedPreferences preferences) {
        this(preferences, 0, null);
    }

    public final long getValue(Object thisRef, KProperty<?> property) {
        return preferences.getLong(key != null ? key : property.getName(), defaultValue);
    }

    public final void setValue(Object thisRef, KProperty<?> property, long value) {
        preferences.edit().putLong(key != null ? key : property.getName(), value).apply();
    }
}
