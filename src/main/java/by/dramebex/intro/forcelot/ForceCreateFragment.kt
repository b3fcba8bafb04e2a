/*
 * Shows a screen that pushes the user to create a lot, with a pulsing create button, and leaves
 * for the main screen once its state flows say creation is no longer required. The companion
 * launcher hosts the fragment in a generic activity. onViewCreated wires the text, button,
 * animation and state observer. onResume and onDestroy keep a moderation dialog in step with the
 * settings flag, sharing the dialog field between them.
 */
package by.dramebex.intro.forcelot

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import by.dramebex.WebUrls
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.MainActivity
import by.dramebex.activity.WebActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.ExperimentGate
import by.dramebex.analytics.bold
import by.dramebex.analytics.newLine
import by.dramebex.app.R
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.models.UserProfile
import by.dramebex.realtime.Realtime
import by.dramebex.settings
import bz.cyleria.libs.launchInFragment
import kotlinx.android.synthetic.main.fragment_force_create.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class ForceCreateFragment : Fragment(R.layout.fragment_force_create) {
    companion object {
        fun launch(context: Context) {
            GeneralFragmentActivity.start(
                context = context,
                fragmentClass = ForceCreateFragment::class.java,
                theme = R.style.AppTheme_NoActionBar
            )
        }
    }
    /**
     * At most one moderation dialog; null means none is showing, so onResume builds a new one only
     * when this is null.
     */
    private var dialog: Dialog? = null

    override fun onResume() {
        super.onResume()
        if (settings.isWhileModeration) {
            if (dialog == null) {
                // Confirming the dialog reuses the create button's click, so both paths open the
                // same creation screen.
                dialog = showForceCreateDialog(activity!!) { btnCreate.performClick() }
                // Cancelling the dialog closes the whole hosting activity, not just the dialog.
                dialog!!.setOnCancelListener { activity?.finish() }
            }
        } else {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Dismissing here keeps the dialog's window from outliving the activity.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.instance.logEvent("Force Create Shown")
        settings.profileLiveData.observe(viewLifecycleOwner, Observer { user: UserProfile? ->
            title.text = "Привет, ${user?.username}!"
        })

        desc.text = "Уже отдано 100 000 лотов.".bold
            .newLine("\nОбычно дарят технику, книги, украшения, одежду, аксессуары, игрушки, мебель и антиквариат.")

        btnCreate.setOnClickListener { LotCreateFragment.Starter.start(activity!!, "force_create_lot") }

        // Seven of eight keyframes are 1, so across each 3-second pass the scale stays at 1 and
        // only rises to 1.2 in the last eighth; REVERSE then shrinks it back, giving a brief
        // pulse.
        val animator = ObjectAnimator.ofFloat(1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.2f)
        animator.duration = 3 * 1000L
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE

        animator.addUpdateListener {
            // The view is gone once the fragment's view is destroyed
            if (btnCreate == null) {
                it.cancel()
                return@addUpdateListener
            }
            val value = it.animatedValue as Float
            btnCreate.scaleX = value
            btnCreate.scaleY = value
        }
        animator.start()

        infoAbout.setOnClickListener {
            WebActivity.start(activity!!, WebUrls.aboutUrl)
        }

        observeState()
    }

    private fun observeState() {
        // combine waits for both sources to emit, so each flow starts with true; the screen stays
        // until a real false arrives.
        val globalFlow = Realtime.appConfigLiveData.asFlow().distinctUntilChanged()
            .map { ExperimentGate.isEnabled() }
            .onStart { emit(true) }
        val profileFlow = Realtime.forceCreateLotLiveData.asFlow().distinctUntilChanged()
            .onStart { emit(true) }
        // Either source being false gives false, e.g. global true and profile false yields false
        // and triggers the exit; conflate keeps only the latest value.
        val combineFlow = combine(globalFlow, profileFlow) { global, profile -> global && profile }.conflate()
        launchInFragment {
            // Leave for the main screen as soon as force creation is no longer required
            combineFlow.collect { allUserActionsCompleted ->
                if (!allUserActionsCompleted) {
                    // Clears the stored flag, then opens the main activity and finishes this one
                    // so back does not return here.
                    settings.isForceCreateLot = false
                    activity!!.startActivity(MainActivity.createIntent(activity!!))
                    activity!!.finish()
                }
            }
        }
    }
}
