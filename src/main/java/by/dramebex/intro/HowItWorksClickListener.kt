/*
 * Opens the web page explaining how the service works from any view it is attached to, logging an
 * analytics event before each launch.
 */
package by.dramebex.intro

import android.view.View
import by.dramebex.WebUrls
import by.dramebex.activity.WebActivity
import by.dramebex.analytics.Analytics

internal class HowItWorksClickListener : View.OnClickListener {

    companion object {
        val instance = HowItWorksClickListener()
    }

    override fun onClick(v: View) {
        Analytics.logEvent("How it works Clicked")
        WebActivity.start(v.context, WebUrls.howItWorksUrl)
    }
}
