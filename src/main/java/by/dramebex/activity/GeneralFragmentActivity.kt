/*
 * The companion packs the fragment class name, its arguments and display options into intent
 * extras, and onCreate reads them back in a fixed order. Theme and full-screen flags are applied
 * before super.onCreate, title, subtitle and up arrow after it, and the fragment is created only
 * on a first launch. The up arrow then behaves like the back button.
 */
package by.dramebex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment

/**
 * Hosts one Fragment, named by its class in the intent, with its arguments, an optional title and
 * subtitle, an up arrow and a theme. Without a theme the manifest's (with an action bar) is used.
 */
class GeneralFragmentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate inflates anything with it; 0 is the "no
        // theme" value that newIntent puts by default, so it is skipped.
        intent.getIntExtra(EXTRA_THEME, 0).takeIf { it != 0 }?.let { setTheme(it) }
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        // With a theme that has no action bar this is null, and the subtitle and up arrow are
        // silently not shown.
        supportActionBar?.apply {
            // A null extra clears any subtitle.
            subtitle = intent.getStringExtra(EXTRA_SUBTITLE)
            setDisplayHomeAsUpEnabled(intent.getBooleanExtra(EXTRA_HOME_AS_UP, false))
        }
        // A recreated activity keeps the fragment its manager restored.
        if (savedInstanceState == null) {
            // The fragment name extra is required here: an intent missing it throws, while intents
            // from newIntent always carry it.
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            // A null bundle leaves the fragment with no arguments.
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
            // The fragment replaces whatever sits in the activity's content root, so it fills the
            // whole window.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    /**
     * Returning true marks the up press as handled after it has been treated as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ARGS = "args"
        private const val EXTRA_SUBTITLE = "subtitle"
        private const val EXTRA_HOME_AS_UP = "homeAsUp"
        private const val EXTRA_FULL_SCREEN = "fullScreen"
        private const val EXTRA_THEME = "theme"

        /**
         * Every extra is put, even null, false or 0, so onCreate sees the same defaults as these
         * parameters.
         */
        fun newIntent(
            context: Context,
            clazz: Class<out Fragment>,
            title: String? = null,
            args: Bundle? = null,
            subtitle: String? = null,
            homeAsUp: Boolean = false,
            fullScreen: Boolean = false,
            theme: Int = 0
        ): Intent = Intent(context, GeneralFragmentActivity::class.java)
            .putExtra(EXTRA_FRAGMENT, clazz.name)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_ARGS, args)
            .putExtra(EXTRA_SUBTITLE, subtitle)
            .putExtra(EXTRA_HOME_AS_UP, homeAsUp)
            .putExtra(EXTRA_FULL_SCREEN, fullScreen)
            .putExtra(EXTRA_THEME, theme)

        fun start(
            context: Context,
            fragmentClass: Class<out Fragment>,
            title: String? = null,
            args: Bundle? = null,
            subtitle: String? = null,
            homeAsUp: Boolean = false,
            fullScreen: Boolean = false,
            theme: Int = 0
        ) {
            context.startActivity(newIntent(context, fragmentClass, title, args, subtitle, homeAsUp, fullScreen, theme))
        }

        // The same calls under the other parameter names that callers use. Each names a parameter
        // the full forms lack, so a call matches one form only.

        fun newIntent(context: Context, clazz: Class<out Fragment>, title: String?, argument: Bundle?, fullScreen: Boolean) =
            newIntent(context, clazz, title, argument, homeAsUp = false, fullScreen = fullScreen)

        fun newIntent(context: Context, clazz: Class<out Fragment>, args: Bundle?, themeId: Int) =
            newIntent(context, clazz, args = args, theme = themeId)

        fun activityIntent(context: Context, fragmentClass: Class<out Fragment>, args: Bundle?, styleId: Int) =
            newIntent(context, fragmentClass, args = args, theme = styleId)

        fun start(context: Context, fragment: Class<out Fragment>, args: Bundle?, theme: Int) =
            start(context, fragment, null, args, theme = theme)

        /**
         * The CharSequence subtitle becomes a plain String, so any styling spans in it are
         * dropped.
         */
        fun start(
            context: Context,
            fragmentClass: Class<out Fragment>,
            title: String?,
            args: Bundle?,
            subtitle: CharSequence?,
            homeAsUp: Boolean,
            fullScreen: Boolean,
            style: Int
        ) = start(context, fragmentClass, title, args, subtitle?.toString(), homeAsUp, fullScreen, theme = style)
    }
}
