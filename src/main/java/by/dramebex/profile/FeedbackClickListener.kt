/*
 * Click handler that opens the feedback screen from the clicked view's context, through one shared
 * instance.
 */
package by.dramebex.profile

import android.view.View
import by.dramebex.profile.settings.FeedbackFragment

internal class FeedbackClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        FeedbackFragment.start(v.context)
    }

    companion object {
        val instance = FeedbackClickListener()
    }

}
