/*
 * A single shared listener that opens the location screen in the lots filter mode.
 */
package by.dramebex.feed.settings

import android.view.View
import by.dramebex.location.LocationFragment

object GeoClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        LocationFragment.start(
            v.context,
            LocationFragment.Mode.LOTS_FILTER
        )
    }
}
