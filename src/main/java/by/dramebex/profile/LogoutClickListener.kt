/*
 * Click handler that asks the user to confirm logout in a dialog. Confirming runs the logout
 * action and cancelling runs the empty action. One shared instance is reused.
 */
package by.dramebex.profile

import android.view.View
import bz.cyleria.libs.showDialog
import by.dramebex.app.R

internal class LogoutClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        v.context.showDialog(
            message = R.string.confirm_logout,
            cancelCallback = NoOpAction.instance,
            okCallback = LogoutAction.instance
        )
    }

    companion object {
        val instance = LogoutClickListener()
    }

}
