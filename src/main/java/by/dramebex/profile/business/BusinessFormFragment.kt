/*
 * Collects a business contact form and submits it, with an optional promotion mode read from the
 * fragment arguments. The companion builds the launching intent, which hosts the fragment in
 * GeneralFragmentActivity and stores isPromotion in its args. onViewCreated wires the buttons, and
 * the done button leads into send(), which validates the fields. send() flags the first empty
 * required field through highlightView, and otherwise submits while a progress indicator is shown,
 * then shows a dialog. Dismissing that dialog finishes the host activity.
 */
package by.dramebex.profile.business

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.doOnCancel
import androidx.core.animation.doOnEnd
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.ui.DialogHelper
import com.google.android.material.button.MaterialButton
import k3.uiContext
import m4.ImageLoader
import a3.setDebouncedClick
import r4.App
import r4.bundleOf
import r4.hideKeyboard
import r4.launch
import r4.requestFocus
import r4.setVisible
import s4.hideProgress
import s4.showProgress
import v3.isPromotion
import y1.Prefs
import y1.ViewIds

class BusinessFormFragment : Fragment(R.layout.fragment_businnes_form) {

    /**
     * Built when the fragment is constructed, before any context is attached, so the colour comes
     * from the application's resources.
     */
    private val highlightDrawable = ColorDrawable(App.instance.resources.getColor(R.color.colorAccent))

    /**
     * Animates the shared drawable's alpha from 0 up to 90 and back to 0. On the 0–255 scale, the
     * peak is about 35% opacity. One animator and drawable serve every field, so only one field
     * can flash at a time.
     */
    private val flashAnimator: ObjectAnimator = ObjectAnimator
        .ofInt(highlightDrawable, "alpha", 0, 90, 0)
        .setDuration(1000)
        .apply { interpolator = DecelerateInterpolator() }

    private fun send() {
        val name = requireView().findViewById<EditText>(ViewIds.editName).text.toString().trim()
        val site = requireView().findViewById<EditText>(ViewIds.editSite).text.toString().trim()
        val email = requireView().findViewById<EditText>(ViewIds.editEmail).text.toString().trim()
        val phone = requireView().findViewById<EditText>(ViewIds.editPhone).text.toString().trim()
        val link = requireView().findViewById<EditText>(ViewIds.editLink).text.toString().trim()

        // Only the first empty field in order name, site, email, phone is flagged. For example,
        // with a filled name and an empty site, only the site field flashes and email is never
        // checked. The link field is optional and never validated.
        when {
            name.isEmpty() -> highlightView(requireView().findViewById(ViewIds.editName))
            site.isEmpty() -> highlightView(requireView().findViewById(ViewIds.editSite))
            email.isEmpty() -> highlightView(requireView().findViewById(ViewIds.editEmail))
            phone.isEmpty() -> highlightView(requireView().findViewById(ViewIds.editPhone))
            else -> {
                requireActivity().showProgress()

                // The progress indicator shown above is hidden in invokeOnCompletion, so it is
                // cleared whether the submission finishes normally or not.
                launch(uiContext) {
                    Prefs.sendBusinessForm(name, site, email, phone, link)

                    // The activity is captured once here so that the dialog button lambda reuses
                    // it rather than calling requireActivity again later.
                    val currentActivity = requireActivity()
                    if (requireArguments().isPromotion) {
                        DialogHelper
                            .show(
                                currentActivity,
                                title = R.string.business_form_dialog_title_promotion,
                                iconRes = R.drawable.emoji_2,
                                btnText = R.string.business_form_dialog_btn_promotion,
                                btnAction = { dialog ->
                                    LotCreateFragment.start(currentActivity, "business_form")
                                    dialog.dismiss()
                                }
                            )
                            .setOnDismissListener { currentActivity.finish() }
                    } else {
                        // In both branches, dismissing the dialog finishes the host activity, so
                        // the form closes after any submission.
                        DialogHelper
                            .show(
                                requireActivity(),
                                title = R.string.business_form_dialog_title,
                                message = R.string.business_form_dialog_message,
                                iconRes = R.drawable.emoji_2,
                                btnText = android.R.string.ok,
                                btnAction = { dialog -> dialog.dismiss() }
                            )
                            .setOnDismissListener { activity?.finish() }
                    }
                }.invokeOnCompletion {
                    activity?.hideProgress()
                }
            }
        }
    }

    // Focuses the empty field and briefly flashes the accent colour over it
    private fun highlightView(view: View) {
        view.requestFocus(true)

        // View.foreground is only available from Android M, so on older versions the field is
        // focused but does not flash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cancelling first fires the previous run's cancel listener, which clears the
            // foreground of the field flashed before. The listeners are removed only after that,
            // so the old field's callbacks cannot fire for this new run.
            flashAnimator.cancel()
            flashAnimator.removeAllListeners()
            // Clips the flash to the view's outline so that the colour follows the field's
            // background shape.
            view.clipToOutline = true
            flashAnimator.doOnCancel {
                view.foreground = null
            }
            flashAnimator.doOnEnd {
                view.foreground = null
            }
            view.foreground = highlightDrawable
            flashAnimator.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Promotion mode swaps the title and done-button texts and reveals a skip button. Skip
        // goes straight to lot creation without submitting anything.
        if (requireArguments().isPromotion) {
            view.findViewById<TextView>(ViewIds.title).setText(R.string.add_business_title_promotion)
            view.findViewById<MaterialButton>(ViewIds.btnDone).setText(R.string.add_business_promotion)
            view.findViewById<MaterialButton>(ViewIds.btnSkip).setVisible(true)
            view.findViewById<MaterialButton>(ViewIds.btnSkip)
                .setDebouncedClick {
                    LotCreateFragment.start(it.context, "business_form")
                    activity?.finish()
                }
        } else {
            view.findViewById<TextView>(ViewIds.title).setText(R.string.add_business_title)
        }

        ImageLoader.attachScroll(
            view.findViewById<NestedScrollView>(ViewIds.scrollView),
            view.findViewById<LinearLayout>(ViewIds.toolbar)
        )
        view.findViewById<ImageButton>(ViewIds.close)
            .setDebouncedClick {
                activity?.finish()
            }
        // The keyboard is hidden before send() so that it does not cover the validation flash or
        // the result dialog.
        view.findViewById<MaterialButton>(ViewIds.btnDone)
            .setDebouncedClick {
                requireActivity().hideKeyboard()
                send()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE lets the scrolling form shrink above the keyboard, and STATE_HIDDEN keeps
        // the keyboard closed when the screen opens.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * isPromotion defaults to false, which gives the plain form with no skip button and a
         * dialog that only closes the screen.
         */
        fun createIntent(context: Context, isPromotion: Boolean = false): Intent = GeneralFragmentActivity.newIntent(
            context,
            BusinessFormFragment::class.java,
            args = bundleOf {
                this.isPromotion = isPromotion
            },
            theme = R.style.AppTheme_NoActionBar_StatusAsToolbar
        )

        fun start(context: Context, isPromotion: Boolean = false) {
            context.startActivity(createIntent(context, isPromotion))
        }
    }
}
