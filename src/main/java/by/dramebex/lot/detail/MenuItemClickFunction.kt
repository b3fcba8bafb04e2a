/*
 * Adapts a LotDetailActionHandler to a (View) -> Unit function, passing each view to
 * handleActionClick.
 */
package by.dramebex.lot.detail

import android.view.View

internal class MenuItemClickFunction(private val handler: LotDetailActionHandler) : Function1<View, Unit> {

    override fun invoke(view: View) {
        handler.handleActionClick(view)
    }
}
