package by.dramebex.karma

import android.app.Activity
import android.view.View
import bz.cyleria.libs.updatePadding

/** Draws the screen under the transparent status bar and keeps the content below it. */
class StatusBarHelper(activity: Activity, view: View) {
    init {
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val top = view.paddingTop
        view.setOnApplyWindowInsetsListener { v, insets ->
            v.updatePadding(top = top + insets.systemWindowInsetTop)
            insets
        }
        view.requestApplyInsets()
    }
}
