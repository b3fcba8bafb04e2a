/*
 * Shows a karma invite page and opens the karma screens for each mode. onViewCreated wires the
 * close button, link handling in the message and the "how it works" button, then binds the invite
 * page, chosen lazily by comparing the user's promo expiry with server time. setPage writes a
 * PageData into the views, either at once or between an exit and an entry animation. The companion
 * launch builds an argument Bundle and starts GeneralFragmentActivity with a fragment class picked
 * by mode. Singleton objects at the end supply the click actions that start the invite flow or
 * open the web page.
 */
package by.dramebex.karma

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import by.dramebex.WebUrls
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.WebActivity
import by.dramebex.analytics.Analytics
import by.dramebex.app.R
import by.dramebex.feed.update.inviteFriends
import by.dramebex.feed.update.setLotId
import by.dramebex.getSettings
import by.dramebex.karma.purchases.KarmaPurchasesFragment
import by.dramebex.network.ServerTimeInterceptor
import bz.cyleria.libs.getString2
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleText
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.android.awaitFrame

class KarmaGetFragment : Fragment(R.layout.fragment_karma_get) {

	enum class Mode {
		WANT,
		UPGRADE,
		MINE,
		INVITE
	}

	/**
	 * Read lazily from the fragment arguments, so arguments must be set before first access or the
	 * !! throws.
	 */
	private val mode: Mode
			by lazy { arguments!!.getMode() }

	private val pageInvite: PageData by lazy {
		val profile = getSettings().userProfile
		// promoExpiredAt is scaled by 1000 to compare with server milliseconds; for example 1000
		// becomes 1,000,000, which beats a server time of 999,999 and picks the today page. A null
		// profile or expiry gives 0, which selects the all-time page.
		val isPromoted = (profile?.promoExpiredAt ?: 0) * 1000L > ServerTimeInterceptor.getServerDateMillis()
		// пока промо не истекло, показываем вариант "за сегодня", иначе "за все время"
		return@lazy if (isPromoted) pageInviteToday else pageInviteAllTime
	}

	/**
	 * Differs from the all-time page only by the today-only hint, the message text and the action
	 * object.
	 */
	private val pageInviteToday: PageData by lazy {
		PageData(
			title = getString2(R.string.get_karma_invite_title),
			btnSecondary = getString2(R.string.invite_late),
			titleHint = getString2(R.string.today_only),
			message = getString2(R.string.get_karma_invite_today_message),
			btnMain = getString2(R.string.invite_friends),
			btnMainAction = InviteFeedTodayLambda,
			btnSecondaryAction = { activity?.finish() }
		)
	}

	private val pageInviteAllTime: PageData by lazy {
		PageData(
			title = getString2(R.string.get_karma_invite_title),
			btnSecondary = getString2(R.string.invite_late),
			message = getString2(R.string.get_karma_invite_message),
			btnMain = getString2(R.string.invite_friends),
			btnMainAction = InviteFeedLambda,
			btnSecondaryAction = { activity?.finish() }
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<ImageButton>(ViewIds.close).setOnClickListener { this.activity?.finish() }
		// LinkMovementMethod makes links in the message text clickable.
		requireView().findViewById<TextView>(ViewIds.message).movementMethod = LinkMovementMethod.getInstance()
		requireView().findViewById<MaterialButton>(ViewIds.btnDescription).setOnClickListener(WebHowItWorksClickListener)
		// The first page is bound without animation because there is no previous content to fade
		// out.
		setPage(pageInvite, animate = false)
	}

	private fun setPage(page: PageData, animate: Boolean) {
		fun bindContent() {
			requireView().findViewById<TextView>(ViewIds.title).setVisibleText(page.title)
			requireView().findViewById<TextView>(ViewIds.titleHint).setVisibleText(page.titleHint)
			requireView().findViewById<TextView>(ViewIds.titleColored).setVisibleText(page.titleColored)
			requireView().findViewById<TextView>(ViewIds.message).setVisibleText(page.message)
			requireView().findViewById<TextView>(ViewIds.message).gravity = page.messageGravity
			requireView().findViewById<AppCompatButton>(ViewIds.btnMain).text = page.btnMain
			requireView().findViewById<MaterialButton>(ViewIds.btnSecondary).text = page.btnSecondary
			requireView().findViewById<AppCompatButton>(ViewIds.btnMain).setOnClickListener(page.btnMainAction)
			requireView().findViewById<MaterialButton>(ViewIds.btnSecondary).setOnClickListener(page.btnSecondaryAction)
		}
		if (!animate) {
			bindContent()
			return
		}

		val view = requireView().findViewById<ScrollView>(ViewIds.scrollView)
		// The exit phase fades the scroll view to transparent while growing it to 1.2x over 150
		// ms.
		view.animate()
			.setDuration(150)
			.alpha(0f)
			.scaleY(1.2f)
			.scaleX(1.2f)
			.withEndAction {
				launchInFragment {
					// Waiting one frame lets the hidden view settle before its content is swapped,
					// and jumpDrawablesToCurrentState skips any leftover pressed animation on the
					// secondary button.
					awaitFrame()
					requireView().findViewById<MaterialButton>(ViewIds.btnSecondary).jumpDrawablesToCurrentState()
					bindContent()
					// Starting the entry from 0.8x makes the new content grow back to full size,
					// mirroring the exit.
					view.scaleX = 0.8f
					view.scaleY = 0.8f
					view.animate()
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

	companion object {

		fun launch(
			context: Context,
			amount: Int = 0,
			mode: Mode = Mode.UPGRADE,
			lotId: Long = 0,
			count: Int = 0,
			lotSetId: String? = null
		) {
			// A lotId of 0 is passed on as null.
			onKarmaLaunch(mode, lotSetId, lotId.takeIf { it != 0L })
			val args = Bundle()
			args.putKarmaAmount(amount)
			args.putMode(mode)
			args.setLotId(lotId)
			args.putLotProduceCount(count)
			// Only INVITE opens this fragment: UPGRADE opens the shop, WANT and MINE the lot screens.
			val fragment = when (mode) {
				Mode.UPGRADE -> KarmaPurchasesFragment::class.java
				Mode.WANT -> KarmaUpgradeForLotFragment::class.java
				Mode.MINE -> KarmaMineFragment::class.java
				else -> KarmaGetFragment::class.java
			}
			GeneralFragmentActivity.start(
				context, fragment, null, args, theme = R.style.AppTheme_NoActionBar
			)
		}

	}

}

/**
 * Uses the clicked view's context to start the invite flow.
 */
private object InviteFeedLambda : (View) -> Unit {
	override fun invoke(p1: View) {
		inviteFriends(p1.context)
	}

}

private object WebHowItWorksClickListener : View.OnClickListener {
	override fun onClick(v: View) {
		// The event is logged before the web page opens.
		Analytics.logEvent("How it works Clicked")
		WebActivity.start(v.context, WebUrls.howItWorksUrl)
	}

}

private object InviteFeedTodayLambda : (View) -> Unit {
	override fun invoke(p1: View) {
		inviteFriends(p1.context)
	}

}
