package app.prefs

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** An Int kept in a Bundle under the property's name. */
class IntPref(private val defaultValue: Int = 0) : ReadWriteProperty<Bundle, Int> {
    override fun getValue(thisRef: Bundle, property: KProperty<*>): Int =
        thisRef.getInt(property.name, defaultValue)

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: Int) =
        thisRef.putInt(property.name, value)
}
