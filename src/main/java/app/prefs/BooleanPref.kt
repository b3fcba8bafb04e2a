package app.prefs

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A Boolean kept in a Bundle under the property's name. */
class BooleanPref(private val defaultValue: Boolean = false) : ReadWriteProperty<Bundle, Boolean> {
    override fun getValue(thisRef: Bundle, property: KProperty<*>): Boolean =
        thisRef.getBoolean(property.name, defaultValue)

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: Boolean) =
        thisRef.putBoolean(property.name, value)
}
