/*
 * Builds the settings screen, whose rows open the karma notifications list, the system
 * notification settings for this app, a theme picker and a language picker. Each choice is stored
 * in the shared UserSession. A theme change is applied right away through the App instance. A
 * language change restarts the app from the splash screen in a new process, after the stored
 * settings have been synced.
 */
package by.dramebex.profile.settings

import by.dramebex.App
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.SplashActivity
import by.dramebex.app.R
import by.dramebex.notifications.NotificationsFragment
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import clicks.debouncedOnClick
import core.Prefs
import core.UserSession
import extensions.launchCoroutine
import extensions.setVisible
import extensions.stringRes
import helpers.Analytics
import helpers.LocaleHelper
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import support.updateLocale

class SettingsFragment : Fragment(R.layout.fragment_settings) {

    companion object {
        /**
         * Opens this fragment inside GeneralFragmentActivity, with the settings string as the
         * title.
         */
        fun open(context: Context) {
            GeneralFragmentActivity.start(
                context,
                SettingsFragment::class.java,
                context.getString(R.string.settings),
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("Settings screen shown")

        requireView().findViewById<TextView>(R.id.tv_karma).setOnClickListener {
            GeneralFragmentActivity.start(
                it.context,
                NotificationsFragment::class.java,
                getString(R.string.karma_move),
                NotificationsFragment.newBundle("NOTIFICATIONS_KARMA"),
            )
        }
        // The per-app notification settings action exists only from API 26 (O), so on older
        // devices the row is hidden instead of launching an intent no screen handles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requireView().findViewById<TextView>(R.id.notifications).apply {
                this.setVisible(false)
            }
        } else {
            requireView().findViewById<TextView>(R.id.notifications).setOnClickListener {
                val intent = Intent().apply {
                    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    // NEW_TASK puts the system settings screen in its own task rather than
                    // stacking it on this app's back stack.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(Settings.EXTRA_APP_PACKAGE, it.context.packageName)
                }
                startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.themes).debouncedOnClick { showThemeDialog() }
        requireView().findViewById<TextView>(R.id.language).debouncedOnClick { selectLanguage() }
        // The language option is always hidden
        requireView().findViewById<TextView>(R.id.language).setVisible(false)
    }

    private fun showThemeDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(requireView().findViewById<TextView>(R.id.themes).text)
        // The list order defines the stored theme value: 0 is light, 1 is dark and 2 is system, so
        // getThemeMode and setThemeMode must use the same indices.
        val items = arrayOf(
            stringRes(R.string.theme_light),
            stringRes(R.string.theme_dark),
            stringRes(R.string.theme_system),
        )
        val checkedItem = UserSession.getInstance().getThemeMode()
        builder.setSingleChoiceItems(items, checkedItem) { dialog, which ->
            dialog.dismiss()
            // The chosen index is saved before applyTheme runs, so the App reads the new mode when
            // it applies the theme.
            UserSession.getInstance().setThemeMode(which)
            (requireActivity().application as App).applyTheme()
        }
        builder.show()
    }

    private fun selectLanguage() {
        // A null entry stands for the system default language, and it must stay at index 0 because
        // the restart code resets the locale only for index 0.
        val availableLocales = arrayOf(
            null,
            "en",
            "ru",
            "pl",
        )
        val savedLocaleLanguage = UserSession.getInstance().getLanguage()
        // If the saved language is not in the list, indexOf gives -1 and the dialog opens with
        // nothing checked; any tap then differs from -1, so it is saved.
        val selectedIndex = availableLocales.indexOf(savedLocaleLanguage)
        val localizedNames: Array<String> = availableLocales
            .map { it?.let { tag -> Locale.forLanguageTag(tag) } }
            .map { it?.getDisplayLanguage(it)?.capitalize() ?: stringRes(R.string.theme_system) }
            .toTypedArray()

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(requireView().findViewById<TextView>(R.id.language).text)
        builder.setSingleChoiceItems(localizedNames, selectedIndex) { dialog, selectedLocaleIndex ->
            dialog.dismiss()
            // Picking the option that is already checked only closes the dialog and skips the
            // restart.
            if (selectedLocaleIndex == selectedIndex) return@setSingleChoiceItems

            UserSession.getInstance().setLanguage(availableLocales[selectedLocaleIndex])

            activity?.let { updateLocale(it) }

            launchCoroutine {
                if (selectedLocaleIndex == 0) {
                    LocaleHelper.resetLocale(requireActivity())
                }
                // The restart waits for the settings sync job to finish, then pauses one second
                // before the process is killed.
                Prefs.Settings.sync().join()
                delay(1000)
                // Restart from the splash screen and end the process
                val i = Intent.makeRestartActivityTask(ComponentName(requireActivity(), SplashActivity::class.java))
                startActivity(i)
                exitProcess(0)
            }
        }
        builder.show()
    }
}
