/*
 * Shows the signed-in user's profile: karma with any pending amount, rating, review count, avatar,
 * name and app update state, plus links to help pages, feedback, karma purchase and karma history.
 * All wiring happens in onViewCreated. There, a fragment coroutine merges two karma streams into
 * the karma button label, and observers tied to the view lifecycle refresh the update banner and
 * the stored user details. A picked avatar comes back through onActivityResult, which passes its
 * URI to editAvatar. editAvatar keeps a progress dialog up while the repository saves the avatar.
 */
package by.dramebex.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.toDp
import by.dramebex.Constants
import by.dramebex.WebUrls
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.MainViewModel
import by.dramebex.activity.WebActivity
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.getAttrColor
import by.dramebex.analytics.promoColorStateList
import by.dramebex.analytics.loadImage
import by.dramebex.analytics.observeNotNull
import by.dramebex.update.UpdateManager
import by.dramebex.realtime.Realtime
import by.dramebex.database.AppDatabase
import by.dramebex.karma.KarmaNavigator
import by.dramebex.network.exceptionHandler
import by.dramebex.notifications.NotificationsFragment
import by.dramebex.settings
import by.dramebex.utils.pickimage.PickImageActivity
import com.google.android.material.button.MaterialButton
import cyleria.libs.ui.CircleImageView
import cyleria.libs.ui.ProgressDialogFragment
import cyleria.libs.ui.color
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart
import by.dramebex.app.R

/**
 * The layout is inflated by the Fragment constructor, so onViewCreated can find views with
 * requireView().
 */
class ProfileMyFragment : Fragment(R.layout.fragment_profile_my) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("Profile screen shown")
        requireView().findViewById<TextView>(VERSION_VIEW).text =
            getString(R.string.version_format, "2.3.137")
        launchInFragment {
            // combine emits only after each source has produced a value. onStart seeds pending
            // karma with 0, so the label appears as soon as karma is known even if no hold value
            // ever arrives. Nulls are dropped from both streams.
            combine(
                Realtime.karmaLiveData.asFlow().filterNotNull(),
                Realtime.karmaHoldLiveData.asFlow().filterNotNull().onStart { emit(0) }
            ) { karma, pendingKarma ->
                val karmaText: CharSequence = "$karma "
                // Built as a CharSequence so the pending part keeps its color span. Karma 120 with
                // 15 pending gives 120, then +15 in the secondary text color, then the karma word.
                // When pending is 0 or less, the plus part is left out.
                TextUtils.concat(
                    if (pendingKarma > 0) TextUtils.concat(karmaText, formatKarma("+$pendingKarma")) else karmaText,
                    " ${getString2(R.string.karma)}"
                )
            }.collect { karma ->
                requireView().findViewById<Button>(KARMA_COUNT_VIEW).text = karma
            }
        }
        // The provider is built on the hosting activity, not the fragment, so the update state
        // observed below belongs to the activity's view model.
        val mainViewModel = ViewModelProvider(activity!!, ViewModelFactory(null, null))
            .getViewModel(MainViewModel::class.java, null)
        // AVAILABLE and DOWNLOADED both show the warning and differ only in the button text. Any
        // other state hides the warning.
        mainViewModel.navigator.state.observe(viewLifecycleOwner) {
            when(it) {
                UpdateManager.UpdateState.AVAILABLE -> {
                    requireView().findViewById<TextView>(NEW_VERSION_WARN_VIEW).setVisibleBy(true)
                    requireView().findViewById<MaterialButton>(UPDATE_APP_BUTTON).setText(R.string.update_app)
                }
                UpdateManager.UpdateState.DOWNLOADED -> {
                    requireView().findViewById<TextView>(NEW_VERSION_WARN_VIEW).setVisibleBy(true)
                    requireView().findViewById<MaterialButton>(UPDATE_APP_BUTTON).setText(R.string.restart_app)
                }
                else -> {
                    requireView().findViewById<TextView>(NEW_VERSION_WARN_VIEW).setVisibleBy(false)
                }
            }
            // The button copies the warning's visibility after the when block, so the two always
            // show or hide together.
            requireView().findViewById<Button>(UPDATE_APP_BUTTON).visibility = requireView().findViewById<TextView>(NEW_VERSION_WARN_VIEW).visibility
        }
        requireView().findViewById<MaterialButton>(UPDATE_APP_BUTTON).setOnClickListener {
            mainViewModel.navigator.startUpdate(activity!!, false)
        }
        requireView().findViewById<LinearLayout>(RATING_CONTAINER).setOnClickListener(ReviewsClickListener.instance)
        // The VIP tint and icon are applied once, when the view is created. A later change of VIP
        // status shows only after the view is rebuilt.
        if(settings.isVip) {
            val rating = requireView().findViewById<RatingBar>(RATING_VIEW)
            rating.progressTintList = promoColorStateList
            val userName = requireView().findViewById<TextView>(USER_NAME_VIEW)
            userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PRO_ICON, 0)
        }
        val user = AppDatabase.getInstance().dao().observeUser(settings.userId)
        // Each emission rewrites the rating, the review count shown as, for example, (12), the
        // avatar loaded at 90 dp with a placeholder, and the name.
        user.observeNotNull(viewLifecycleOwner) {
            val rating = requireView().findViewById<RatingBar>(RATING_VIEW)
            rating.rating = it.rating
            val text = requireView().findViewById<TextView>(REVIEW_COUNT_VIEW)
            text.text = "(${it.reviewsCount})"
            val avatar = requireView().findViewById<CircleImageView>(AVATAR_VIEW)
            avatar.loadImage(it.avatar, 90.toDp(), placeholderRes = R.drawable.no_image)
            val usrName = requireView().findViewById<TextView>(USER_NAME_VIEW)
            usrName.text = it.username
        }
        // Opens the notifications screen inside the general fragment host, passing the
        // NOTIFICATIONS_KARMA argument and the karma-move title.
        val onKarmaMoveClick: (View) -> Unit = { v ->
            GeneralFragmentActivity.start(
                v.context, NotificationsFragment::class.java, getString(R.string.karma_move),
                NotificationsFragment.createArguments("NOTIFICATIONS_KARMA")
            )
        }
        requireView().findViewById<TextView>(KARMA_MOVE_VIEW).setOnClickListener(onKarmaMoveClick)
        // Uses activity?.let, so a click that arrives after the fragment has detached does
        // nothing.
        requireView().findViewById<MaterialButton>(KARMA_COUNT_VIEW)
            .setOnClickListener { activity?.let { KarmaNavigator.open(it) } }
        requireView().findViewById<TextView>(INFO_ABOUT).setOnClickListener {
            WebActivity.start(activity!!, WebUrls.aboutUrl)

        }
        requireView().findViewById<TextView>(INFO_FAQ).setOnClickListener {
            WebActivity.start(activity!!, WebUrls.faqUrl)
        }
        requireView().findViewById<TextView>(BEST_PRACTICES).setOnClickListener {
            Analytics.logEvent("BestPracticesClicked")
            WebActivity.start(activity!!, WebUrls.bestPracticesUrl)
        }
        requireView().findViewById<TextView>(FEEDBACK_BUTTON).setOnClickListener(FeedbackClickListener.instance)
        requireView().findViewById<MaterialButton>(BUY_BUTTON).setOnClickListener(KarmaGetClickListener.instance)
        // VIP users, and everyone in dev mode, go to the full profile editor. Other users can only
        // pick a new image, and the result returns under ACTION_LOAD_AVATAR.
        requireView().findViewById<CircleImageView>(AVATAR_VIEW).setOnClickListener {
            if (settings.isVip || Constants.DEV_MODE) {
                ProfileEditFragment.start(it.context)
            } else {
                startActivityForResult(PickImageActivity.createIntent(it.context, 1024), ACTION_LOAD_AVATAR)
            }
        }
        // The logout entry is made visible and clickable only in dev mode. Otherwise it keeps the
        // visibility set by the layout.
        if (Constants.DEV_MODE) {
            requireView().findViewById<TextView>(LOGOUT_BUTTON).setVisibleBy(true)
            requireView().findViewById<TextView>(LOGOUT_BUTTON).setOnClickListener(LogoutClickListener.instance)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resolves the theme's secondary text color from the current context on each call, so the
     * fragment must be attached.
     */
    private fun formatKarma(karma: CharSequence): CharSequence = karma.color(requireContext().getAttrColor(android.R.attr.textColorSecondary))

    /**
     * Only the avatar request code is handled here. Any other code goes to the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            ACTION_LOAD_AVATAR -> {
                // A cancelled pick, or a result without a URI, leaves the avatar unchanged.
                if (resultCode != Activity.RESULT_OK || data?.data == null) {
                    return
                }
                editAvatar(data.data!!.toString())
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Shows a progress dialog, then saves only the avatar, passing null for the other profile
     * field.
     */
    private fun editAvatar(path: String) {
        ProgressDialogFragment.showProgress(activity!!)
        launchInFragment(exceptionHandler = exceptionHandler) {
            Repository.editProfile(null, avatar = path)
        }.invokeOnCompletion {
            ProgressDialogFragment.hideProgress(activity!!)
        }
    }

}

private const val AVATAR_VIEW = ViewIds.avatar
private const val USER_NAME_VIEW = ViewIds.userName
private const val VERSION_VIEW = ViewIds.version
private const val KARMA_COUNT_VIEW = ViewIds.karmaCount
private const val KARMA_MOVE_VIEW = ViewIds.karmaMove
private const val BEST_PRACTICES = ViewIds.bestPractices
private const val RATING_VIEW = ViewIds.rating
private const val RATING_CONTAINER = ViewIds.ratingContainer
private const val REVIEW_COUNT_VIEW = ViewIds.reviewCount
private const val FEEDBACK_BUTTON = ViewIds.feedback
private const val INFO_FAQ = ViewIds.infoFaq
private const val INFO_ABOUT = ViewIds.infoAbout
private const val UPDATE_APP_BUTTON = ViewIds.btnUpdateApp
private const val NEW_VERSION_WARN_VIEW = ViewIds.newVersionWarn
private const val PRO_ICON = R.drawable.ic_vip
private const val BUY_BUTTON = ViewIds.profileBuy
private const val LOGOUT_BUTTON = ViewIds.logout
/**
 * Request code that links the image picker's result to the ACTION_LOAD_AVATAR branch in
 * onActivityResult.
 */
private const val ACTION_LOAD_AVATAR = 567
