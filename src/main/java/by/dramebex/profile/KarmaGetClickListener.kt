/*
 * Click handler that launches the karma screen in upgrade mode from the clicked view's context,
 * through one shared instance.
 */
package by.dramebex.profile

import android.view.View
import by.dramebex.karma.KarmaGetFragment

internal class KarmaGetClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        KarmaGetFragment.launch(v.context, mode = KarmaGetFragment.Mode.UPGRADE)
    }

    companion object {
        val instance = KarmaGetClickListener()
    }

}
