package by.dramebex.activity

import android.app.Activity

/**
 * Invisible anchor under a screen started through startWithNavigationPoint. It finishes as soon as
 * it is shown, so Back lands on the activity below it. Its singleTask launch mode (manifest) makes
 * popToNavigationPoint clear every screen started above it.
 */
class NavigatePointActivity : Activity() {
    override fun onResume() {
        super.onResume()
        finish()
        overridePendingTransition(0, 0)
    }
}
