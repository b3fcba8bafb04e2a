/*
 * Shows a countdown card for a city's start time, inflating it from the ViewStub the first time a
 * non-null city is bound and reusing it after that. bind toggles the fab's activated state and
 * pulse, sets up back-press and touch handling once, then calls updateUi. updateUi fills the texts
 * and starts a coroutine that ticks once a second until the start time passes. At that point the
 * card hides, the fab stops pulsing and Repository is notified. One lazily created animator is
 * shared by bind, the transition listener and the countdown.
 */
package by.dramebex.ui

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.app.R
import by.dramebex.karma.GradientTextView
import by.dramebex.models.AppConfig
import by.dramebex.network.ServerTimeInterceptor
import bz.cyleria.libs.addOnBackPressedCallback
import bz.cyleria.libs.getActivity
import bz.cyleria.libs.setVisibleBy
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StarCityViewHolder(private val stub: ViewStub, private val lifecycleOwner: LifecycleOwner, private val fab: ImageView) : LayoutContainer {
	private var inflatedView: View? = null
	override val containerView: View?
		get() = inflatedView

	fun bind(city: AppConfig.StarCity?) {
		this.fab.isActivated = city != null
		animateFab(city != null)
		if (city == null) {
			updateJob?.cancel()
			inflatedView?.setVisibleBy(false)
			return
		}
		// Inflation and listener setup run only on the first non-null bind; later binds reuse the
		// same view.
		if (inflatedView == null) {
			val hitRect = Rect()
			inflatedView = stub.inflate().apply {
				getActivity()?.also { activity ->
					if (activity is AppCompatActivity) {
						// The callback starts disabled and is enabled only while the motion layout
						// rests at its end state, so a back press there resets the motion.
						val onBackPressedCallback = activity.addOnBackPressedCallback(activity, false) {
							findViewById<TouchMotionLayout>(ViewIds.motionLayout)!!.resetMotion()
						}
						findViewById<TouchMotionLayout>(ViewIds.motionLayout)!!.setTransitionListener(object : TransitionAdapter() {
							override fun onTransitionCompleted(ml: MotionLayout, i: Int) {
								onBackPressedCallback.isEnabled = i == ml.endState
								animateFab(i == ml.endState)
							}
						})
					}
				}
				// Touches on the collapsed layout are only handled inside the card
				findViewById<TouchMotionLayout>(ViewIds.motionLayout)!!.touchHandler = fun(me: MotionEvent): Boolean {
					val motionLayout = findViewById<TouchMotionLayout>(ViewIds.motionLayout)!!
					if (motionLayout.progress == 0F) {
						// hitRect is allocated once and refilled on each touch event.
						findViewById<View>(ViewIds.card)!!.getHitRect(hitRect)
						if (!hitRect.contains(me.x.toInt(), me.y.toInt())) return false
					}
					return true
				}
			}
		}
		inflatedView?.setVisibleBy(true)
		updateUi(city)
	}

	/**
	 * Holds the running countdown; it is cancelled on a null bind and before each new countdown
	 * starts.
	 */
	private var updateJob: Job? = null

	@SuppressLint("SetTextI18n")
	private fun updateUi(city: AppConfig.StarCity) {
		containerView!!.findViewById<TextView>(ViewIds.title)!!.text = city.title?.formatMultiline()
		containerView!!.findViewById<TextView>(ViewIds.message)!!.text = city.message?.formatMultiline()
		containerView!!.findViewById<TextView>(ViewIds.desc)!!.text = city.description?.formatMultiline()
		// Cancelling first keeps a single countdown running when bind is called repeatedly.
		updateJob?.cancel()
		updateJob = lifecycleOwner.lifecycleScope.launch {
			while (isActive) {
				// startAt is in seconds and server time in milliseconds: startAt 1000 with server
				// time 999000 leaves 1000 ms.
				val millis = city.startAt * 1000L - ServerTimeInterceptor.getServerDateMillis()
				if (millis < 0) {
					inflatedView?.setVisibleBy(false)
					fab.isActivated = false
					animateFab(false)
					Repository.notifyFeedChange()
					break
				}
				// For millis 90061000: hours 25, minutes 1, seconds 1, shown as "25:01:01"; from
				// 96 hours on, whole days are shown instead, so 100 hours gives 4.
				val hours = (millis / 3600000L).toInt()
				val days = hours / 24
				val minutes = (millis % 3600000L) / 60000L
				val seconds = (millis % 60000L) / 1000
				containerView!!.findViewById<GradientTextView>(ViewIds.startAt)!!.text =
					if (hours >= 96) containerView!!.findViewById<GradientTextView>(ViewIds.startAt)!!.resources.getQuantityString(
						R.plurals.duration_days,
						days,
						days
					) else {
						"${hours.formatTwoDigits()}:${minutes.toInt().formatTwoDigits()}:${seconds.toInt().formatTwoDigits()}"
					}
				delay(1000L)
			}
		}
	}

	private val animatorLazy = lazy {
		// The scale holds at 1.0 for most of each 3 s pass and rises to 1.2 only in the last
		// segment; REVERSE mirrors it, giving a short pulse.
		ValueAnimator.ofFloat(1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.2f).apply {
			duration = 3000
			repeatCount = ValueAnimator.INFINITE
			repeatMode = ValueAnimator.REVERSE
			addUpdateListener {
				val value = it.animatedValue as Float
				fab.scaleX = value
				fab.scaleY = value
			}
		}
	}

	private fun animateFab(isAnimate: Boolean) {
		if (isAnimate) {
			// Returning early keeps repeated calls from restarting the pulse cycle.
			if (animator.isStarted) return
			animator.start()
		} else {
			// cancel leaves the scale where it stopped, so a 150 ms animation returns it to 1.0.
			animator.cancel()
			fab.animate().apply {
				duration = 150
				scaleX(1.0f)
				scaleY(1.0f)
			}
		}
	}

	private val animator: ValueAnimator
		get() {
			return animatorLazy.value
		}

}
