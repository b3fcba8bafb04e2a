/*
 * Does the same forwarding as MenuItemClickFunction: invoking it with a view passes that view to
 * the handler's handleActionClick.
 */
package by.dramebex.lot.detail

import android.view.View

internal class MenuItemClickFunctionCopy(private val handler: LotDetailActionHandler) : Function1<View, Unit> {

    override fun invoke(view: View) {
        handler.handleActionClick(view)
    }
}
