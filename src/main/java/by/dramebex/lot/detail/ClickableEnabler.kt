/*
 * Runnable that sets the wrapped view's isClickable back to true when run.
 */
package by.dramebex.lot.detail

import android.view.View

internal class ClickableEnabler(private val view: View) : Runnable {
    override fun run() {
        view.isClickable = true
    }
}
