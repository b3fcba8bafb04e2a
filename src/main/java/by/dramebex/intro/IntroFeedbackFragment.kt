/*
 * Runs an onboarding flow in one layout whose image, texts and three buttons are refilled from one
 * of five page configurations. Each page's button actions either move to another page through
 * setPage, open lot creation, invite friends or finish the host activity. setPage records a
 * "behavior" analytics property for the role pages, then rewrites every view, optionally behind a
 * fade-and-scale transition. onViewCreated wires the fixed controls and shows the start page
 * without animation, and onDestroy marks the intro as shown.
 */
package by.dramebex.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.getAnnotatedText
import by.dramebex.app.R
import by.dramebex.feed.update.inviteFriends
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.Repository
import by.dramebex.settings
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleText
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.android.awaitFrame

class IntroFeedbackFragment : Fragment(R.layout.fragment_intro_feedback) {

    /**
     * Builds an intent that hosts this fragment in GeneralFragmentActivity with the no-action-bar
     * theme; callers start it themselves.
     */
    companion object Launcher {
        fun createIntent(context: Context): Intent =
            GeneralFragmentActivity.newIntent(
                context,
                clazz = IntroFeedbackFragment::class.java,
                theme = R.style.AppTheme_NoActionBar
            )
    }

    /**
     * Page configs are property initializers, so they are built with the fragment instance, and
     * their actions run only later from button clicks. The start page branches three ways: top to
     * givePage, middle to giveGetPage, bottom to getPage.
     */
    private val startPage = DialogConfig(
        title = getString2(R.string.intro_start_title_1),

        header = getString2(R.string.intro_start_title_3),
        footer = getString2(R.string.intro_start_message),

        topText = getString2(R.string.intro_start_btn_1),
        topAction = { setPage(givePage) },

        middleText = getString2(R.string.intro_start_btn_2),
        middleAction = { setPage(giveGetPage) },

        bottomText = getString2(R.string.intro_start_btn_3),
        bottomAction = { setPage(getPage) }
    )

    /**
     * The top action opens lot creation tagged "onboarding_give" and then finishes the host, while
     * the bottom action only finishes it; the activity!! calls throw if the fragment is detached.
     */
    private val givePage = DialogConfig(
        title = getString2(R.string.intro_give_title_1),
        subtitle = getString2(R.string.intro_give_title_2),
        footer = getString2(R.string.intro_give_message),
        topText = getString2(R.string.intro_give_btn_1),
        topAction = {
            LotCreateFragment.start(activity!!, analyticsArgument = "onboarding_give")
            activity!!.finish()
        },
        bottomText = getString2(R.string.intro_give_btn_3),
        bottomAction = {
            activity?.finish()
        }
    )

    /**
     * Unlike givePage, the bottom action continues to getPage instead of finishing, so a user who
     * picked both roles is also shown the getter steps.
     */
    private val giveGetPage = DialogConfig(
        title = getString2(R.string.intro_give_title_1),
        subtitle = getString2(R.string.intro_give_title_2),
        footer = getString2(R.string.intro_give_get_message),
        topText = getString2(R.string.intro_give_btn_1),
        topAction = {
            LotCreateFragment.start(activity!!, analyticsArgument = "onboarding_give_get")
            activity!!.finish()
        },
        bottomText = getString2(R.string.intro_give_btn_3),
        bottomAction = { setPage(getPage) }
    )

    /**
     * The top action invites friends and stays on this page; the bottom action moves on to goPage.
     */
    private val getPage = DialogConfig(
        title = getString2(R.string.intro_get_title_1),
        header = AccentTextHelper.styleAccent(getString2(R.string.intro_get_title_3)),
        body = getAnnotatedText(R.string.intro_get_message),
        topText = getString2(R.string.invite_friends),
        topAction = {
            inviteFriends(activity!!)
        },
        bottomText = getString2(R.string.intro_get_btn_3),
        bottomAction = { setPage(goPage) }
    )

    /**
     * Final page: it sets only a top action, so btn2 and btn3 receive null listeners here.
     */
    private val goPage = DialogConfig(
        title = getString2(R.string.intro_go_title_1),
        footer = getString2(R.string.intro_go_message),
        gravity = Gravity.START,
        topText = getString2(R.string.intro_go_btn_1),
        topAction = {
            activity?.finish()
        }
    )

    /**
     * The flag is set on every destruction, whether the flow was completed, closed or left with
     * back.
     */
    override fun onDestroy() {
        super.onDestroy()
        settings.isIntroDialogShown = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the property on each view creation; a role page chosen later in setPage
        // overwrites it.
        Analytics.setStringProperty("behavior", "none")

        requireView().findViewById<ImageButton>(ViewIds.close)
            .setOnClickListener { activity?.finish() }
        requireView().findViewById<MaterialButton>(ViewIds.btnDescription)
            .setOnClickListener(HowItWorksClickListener.instance)
        // Set once because message2 is the same TextView reused by every page, so links in any
        // footer stay clickable.
        requireView().findViewById<TextView>(ViewIds.message2).movementMethod =
            LinkMovementMethod.getInstance()
        // Nothing is on screen yet to fade out, so the first page is applied directly.
        setPage(startPage, false)
    }

    private fun setPage(
        page: DialogConfig,
        animate: Boolean = true
    ) {

        // Only givePage sets isGiver and notifies the repository. For example, the middle start
        // button leads to giveGetPage, which records "GiverGetter" and leaves isGiver unchanged.
        // startPage and goPage give null and leave the property as it was.
        val role = when (page) {
            givePage -> {
                settings.isGiver = true
                Repository.notifyFeedGiverDefault()
                "Giver"
            }
            giveGetPage -> "GiverGetter"
            getPage -> "Getter"
            else -> null
        }
        if (role != null) {
            Analytics.setStringProperty("behavior", role, true)
        }

        // Rewrites every view from page so nothing from the previous page survives; it calls
        // requireView, so it must run while the view exists.
        fun update() {
            requireView().findViewById<ImageView>(ViewIds.image)
                .setImageResource(page.iconRes)
            requireView().findViewById<TextView>(ViewIds.title)
                .setVisibleText(page.title)
            requireView().findViewById<TextView>(ViewIds.title2)
                .setVisibleText(page.subtitle)
            requireView().findViewById<TextView>(ViewIds.title3)
                .setVisibleText(page.header)
            requireView().findViewById<TextView>(ViewIds.message1)
                .setVisibleText(page.body)
            requireView().findViewById<TextView>(ViewIds.message2)
                .setVisibleText(page.footer)
            requireView().findViewById<TextView>(ViewIds.message2).gravity = page.gravity
            requireView().findViewById<AppCompatButton>(ViewIds.btn1)
                .setVisibleText(page.topText)
            requireView().findViewById<AppCompatButton>(ViewIds.btn2)
                .setVisibleText(page.middleText)

            // btn3 is made INVISIBLE rather than gone so it keeps its place in the layout; a null
            // or empty bottomText gives length 0.
            requireView().findViewById<MaterialButton>(ViewIds.btn3).apply {
                text = page.bottomText
                visibility = if (length() == 0) View.INVISIBLE else View.VISIBLE
            }

            // Listeners are replaced on every update; a null action installs a null listener,
            // clearing the previous page's handler.
            requireView().findViewById<AppCompatButton>(ViewIds.btn1)
                .setOnClickListener(page.topAction?.let { View.OnClickListener(it) })
            requireView().findViewById<AppCompatButton>(ViewIds.btn2)
                .setOnClickListener(page.middleAction?.let { View.OnClickListener(it) })
            requireView().findViewById<MaterialButton>(ViewIds.btn3)
                .setOnClickListener(page.bottomAction?.let { View.OnClickListener(it) })
        }

        if (!animate) {
            update()
            return
        }
        val scrollView = requireView().findViewById<ScrollView>(ViewIds.scrollView)
        // The old content fades out over 150 ms while growing to 1.2 scale; the swap happens in
        // the end action.
        scrollView.animate()
            .setDuration(150)
            .alpha(0f)
            .scaleY(1.2f)
            .scaleX(1.2f)
            .withEndAction {
                launchInFragment {
                    // Swap the content only after the next frame has been drawn
                    awaitFrame()
                    update()
                    // Alpha is still 0 from the fade-out, so the jump to 0.8 is invisible, and the
                    // content then grows back to 1 while fading in over another 150 ms.
                    scrollView.scaleX = 0.8f
                    scrollView.scaleY = 0.8f
                    scrollView.animate()
                        .setDuration(150)
                        .alpha(1f)
                        .scaleY(1f)
                        .scaleX(1f)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
