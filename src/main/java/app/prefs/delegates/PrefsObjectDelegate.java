/*
 * Caches one object parsed lazily from a JSON string property. The first getValue parses the
 * stored string with the given Gson and Type and keeps the result, so later reads skip the string.
 * setValue writes the new JSON (or null), replaces the cache under the same lock, then calls
 * onChange outside it.
 */
package app.prefs.delegates;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KProperty;

/**
 * Keeps an object as JSON in a string property. The parsed value is cached; each write stores the
 * JSON (null removes it) and hands the new value to onChange.
 */
public final class PrefsObjectDelegate<T> {
    private final KMutableProperty0<String> jsonProperty;
    private final Type type;
    private final Gson gson;
    private final Function1<T, Unit> onChange;
    private boolean loaded;
    private T value;

    public PrefsObjectDelegate(KMutableProperty0<String> jsonProperty, Type type, Gson gson, Function1<T, Unit> onChange) {
        this.jsonProperty = jsonProperty;
        this.type = type;
        this.gson = gson;
        this.onChange = onChange;
    }

    public PrefsObjectDelegate(KMutableProperty0<String> jsonProperty, Type type, Gson gson) {
        this(jsonProperty, type, gson, null);
    }

    public final synchronized T getValue(Object thisRef, KProperty<?> property) {
        if (!loaded) {
            String json = jsonProperty.get();
            try {
                // The catch below also caches null for unparseable JSON, so a bad stored string is
                // not parsed again until the next write replaces it.
                value = json != null ? gson.<T>fromJson(json, type) : null;
            } catch (RuntimeException e) {
                value = null;
            }
            loaded = true;
        }
        return value;
    }

    public final void setValue(Object thisRef, KProperty<?> property, T newValue) {
        synchronized (this) {
            jsonProperty.set(newValue != null ? gson.toJson(newValue, type) : null);
            // The cache keeps the caller's own instance, so later changes to that object show up
            // in reads without being stored until the next write.
            value = newValue;
            loaded = true;
        }
        // Runs after the lock is released, and null writes reach it too; callbacks from two
        // concurrent writes can arrive in an order different from the stores.
        if (onChange != null) {
            onChange.invoke(newValue);
        }
    }
}
