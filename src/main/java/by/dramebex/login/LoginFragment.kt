/*
 * Runs a social login screen. Each provider button records the chosen LoginType and starts a
 * SocialLogin intent for a result. onActivityResult reads the LoginResult and logs an analytics
 * event. It then either hands the result and any referral code to Repository.loginWithSocial, or,
 * after a failed or canceled attempt that was not GOOGLE, offers a dialog that retries with
 * GOOGLE. lastLoginType and isPopup carry state from launch to result, and both go through the
 * instance-state bundle. A view model supplies a referrer that prefills the referral field.
 */
package by.dramebex.login

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.WebUrls
import by.dramebex.activity.WebActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.applyAnnotations
import by.dramebex.app.R
import by.dramebex.getSettings
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.sendEmail
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showToast
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import cyleria.libs.ui.underline
import bz.cyleria.sociallogin.LoginResult
import bz.cyleria.sociallogin.SocialLogin
import bz.cyleria.sociallogin.SocialLogin.LoginType
import bz.cyleria.sociallogin.IntentLoginKt
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.delay

class LoginFragment : Fragment(R.layout.fragment_login) {
    /**
     * Scoped to the activity rather than the fragment, and built lazily on first access, which
     * happens when onViewCreated subscribes to referrer.
     */
    private val viewModel by lazy {
        ViewModelProvider(activity!!, ViewModelFactory(null, null)).getViewModel(LoginViewModel::class.java, null)
    }
    /**
     * Set by launchSocialLogin and read when the result arrives: it names the analytics type and
     * decides whether the dialog is offered. When it is null, the analytics type is "canceled".
     */
    private var lastLoginType: LoginType? = null
    /**
     * True only while an attempt started from the dialog is pending. It is cleared after every
     * handled result.
     */
    private var isPopup = false
    private fun showGoogleDialog() {
        // The callback marks the attempt as coming from the dialog before launching, so its
        // analytics type reads GOOGLE_POPUP.
        ForceGoogleDialogKt.showForceGoogleDialog(activity!!) {
            isPopup = true
            launchSocialLogin(LoginType.GOOGLE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only results carrying the request code passed in launchSocialLogin are handled here. All
        // others go to the superclass.
        if (requestCode != 457) {
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }

        // A null intent gives a null result, which is logged and treated as unsuccessful.
        val loginResult = intent?.let(IntentLoginKt::getLoginResult)
        showToast(loginResult?.getErrorMessage())
        // Blank or whitespace-only input becomes null, so promo_filled reads "empty" and loginUser
        // gets a null promo.
        val referralUsed = requireView().findViewById<EditText>(ViewIds.editReferralCode).text.toString().trim().ifEmpty { null }
        // If the trimmed field equals the referrer stored in settings, the value is "auto". Any
        // other non-empty code is "manually".
        val promoRefType = when (referralUsed) {
            null -> "empty"
            getSettings().referrer -> "auto"
            else -> "manually"
        }
        Analytics.logEvent("Login button pressed", mapOf(
            "success" to (loginResult?.isSuccess() ?: false).toString(),
            "type" to (lastLoginType?.let { if (isPopup) "${it.name}_POPUP" else it.name } ?: "canceled"),
            "promo_filled" to promoRefType))
        // Cleared before branching, so a later tap on a regular button is not tagged as a dialog
        // attempt. The dialog callback sets it again.
        isPopup = false
        // A failed FB or VK attempt leads to the GOOGLE dialog. A failed GOOGLE attempt does
        // nothing more, so the dialog does not reopen after its own attempt.
        when {
            (loginResult?.isSuccess() == true) -> loginUser(loginResult, referralUsed)
            lastLoginType != LoginType.GOOGLE -> showGoogleDialog()
            else -> { }
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollView>(ViewIds.scrollView).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // Focus stays blocked for a short delay after resuming, then is allowed again
        launchInFragment {
            delay(500)
            requireView().findViewById<ScrollView>(ViewIds.scrollView).descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Together with the restore in onViewCreated, this lets a result that arrives after
        // recreation still know its type and whether it came from the dialog.
        LoginArguments.setLoginType(outState, lastLoginType)
        LoginArguments.setForceLogin(outState, isPopup)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lastLoginType = savedInstanceState?.let(LoginArguments::getLoginType)
        isPopup = savedInstanceState?.let(LoginArguments::getForceLogin) ?: false
        // When language_key is non-empty, the En buttons show. When it is empty, the other pair
        // shows. Both pairs start the same login types.
        val isEnglish = getString(R.string.language_key).isEmpty()
        requireView().findViewById<MaterialButton>(ViewIds.facebookEn).setVisibleBy(!isEnglish)
        requireView().findViewById<MaterialButton>(ViewIds.vkontakteEn).setVisibleBy(!isEnglish)
        requireView().findViewById<MaterialButton>(ViewIds.facebook).setVisibleBy(isEnglish)
        requireView().findViewById<MaterialButton>(ViewIds.vkontakte).setVisibleBy(isEnglish)
        requireView().findViewById<MaterialButton>(ViewIds.facebookEn).setOnClickListener {
            launchSocialLogin(LoginType.FB)
        }
        requireView().findViewById<MaterialButton>(ViewIds.facebook).setOnClickListener {
            launchSocialLogin(LoginType.FB)
        }
        requireView().findViewById<MaterialButton>(ViewIds.vkontakteEn).setOnClickListener {
            launchSocialLogin(LoginType.VK)
        }
        requireView().findViewById<MaterialButton>(ViewIds.vkontakte).setOnClickListener {
            launchSocialLogin(LoginType.VK)
        }
        requireView().findViewById<MaterialButton>(ViewIds.google).setOnClickListener {
            launchSocialLogin(LoginType.GOOGLE)
        }
        // The underlined text is also what the click handler passes as the second argument to
        // sendEmail.
        requireView().findViewById<MaterialButton>(ViewIds.sendEmail).text = requireView().findViewById<MaterialButton>(ViewIds.sendEmail).text.underline()
        requireView().findViewById<MaterialButton>(ViewIds.sendEmail).setOnClickListener {
            v -> v.context.sendEmail("", requireView().findViewById<MaterialButton>(ViewIds.sendEmail).text.toString())
        }
        // A non-null referrer fills the referral field. The field stays editable only if the
        // referrer is empty, so a non-empty referrer fixes the code. Null emissions change
        // nothing.
        viewModel.referrer.observe(viewLifecycleOwner, Observer<String> { aReferrer ->
            Log.v("", "referrer=$aReferrer")
            aReferrer?.let {
                requireView().findViewById<EditText>(ViewIds.editReferralCode).setText(aReferrer)
                requireView().findViewById<EditText>(ViewIds.editReferralCode).isEnabled = aReferrer.isEmpty()
            }
        })
        requireView().findViewById<TextView>(ViewIds.privacy_terms).apply {
            movementMethod = LinkMovementMethod.getInstance()
            // Annotated spans become links whose value is appended to WebUrls.infoUrl and opened
            // in WebActivity. The movement method set above is what makes them respond to taps.
            text = text.applyAnnotations { v: View, link: String ->
                WebActivity.start(v.context, WebUrls.infoUrl + link)
            }
        }

    }

    private fun launchSocialLogin(loginType: LoginType) {
        // Recorded before launching, so the later result can be attributed to this provider.
        lastLoginType = loginType
        val intent = SocialLogin.createIntent(activity!!, loginType)
        startActivityForResult(intent, 457)
    }

    private fun loginUser(loginResult: LoginResult, promo: String?) {
        activity?.showProgress()
        // Progress stays visible until the repository job completes, whether it succeeds or fails.
        // It is hidden only if the fragment still has a view.
        Repository.loginWithSocial(loginResult, promo).invokeOnCompletion {
            view?.let { launchInFragment { activity?.hideProgress() } }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
