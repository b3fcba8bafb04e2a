package by.dramebex.analytics

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens addresses in other apps: the browser, the store, or the share sheet. */
object BrowserLauncher {

    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openLink(context: Context, url: String) = openUrl(context, url)

    /** The store page of the app, in the store app when there is one. */
    fun openMarket(context: Context, packageName: String) {
        try {
            openUrl(context, "market://details?id=$packageName")
        } catch (e: ActivityNotFoundException) {
            openUrl(context, "https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    /** Shares the text through the app the user picks. */
    fun showChooser(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, null))
    }
}
