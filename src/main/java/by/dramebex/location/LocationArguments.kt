package by.dramebex.location

import android.os.Bundle

/**
 * The LocationFragment mode kept in its arguments.
 */
object LocationArguments {
    fun getMode(bundle: Bundle): LocationFragment.Mode? = bundle.getSerializable("mode") as LocationFragment.Mode?

    fun putMode(bundle: Bundle, mode: LocationFragment.Mode) = bundle.putSerializable("mode", mode)
}
