/*
 * Shows the page at the intent's url extra in a WebView with JavaScript on, and titles the screen
 * from the title extra when there is one. Callers build the intent through newIntent, or start it
 * through start or open, which write the extras that onCreate reads.
 */
package by.dramebex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows one web page inside the app, with an optional title and an up arrow.
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Links and redirects stay in this view instead of opening a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // The url extra is required: an intent without it makes !! throw here, before any page
        // loads.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    /**
     * Up just closes this screen and returns to whatever started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        /**
         * Gives Java callers a two-argument form with a null title. A null title is stored as a
         * null extra, so onCreate's ?.let skips it and the screen keeps its default title.
         */
        @JvmOverloads
        fun newIntent(context: Context, url: String, title: String? = null): Intent =
            Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)

        @JvmOverloads
        fun start(context: Context, url: String, title: String? = null) {
            context.startActivity(newIntent(context, url, title))
        }

        fun open(context: Context, url: String, title: String? = null) = start(context, url, title)
    }
}
