/*
 * Drives a viral invite screen for one lot: it reads the lot from the local database, receives
 * participant state from a realtime channel and turns that state into a list of step rows for
 * display. The `init` block publishes the waiting steps at once, then consumes the channel,
 * storing each participant value before rebuilding the steps from it. `shareLot` uses the latest
 * lot and participant values to optionally place a bet, get or create a share link, mark sharing
 * as started and hand the link to the activity. The channel opened at construction is closed in
 * `onCleared`.
 */
package by.dramebex.lot.viral

import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bz.cyleria.libs.AppAccessor
import bz.cyleria.libs.getString2
import bz.cyleria.libs.getStringFormatted
import bz.cyleria.libs.launchInViewModel
import bz.cyleria.libs.toDp
import bz.cyleria.libs.ui.recycler.TaggedValue
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress
import by.dramebex.analytics.getAttrColor
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.feed.update.shareLotLink
import by.dramebex.models.Lot
import by.dramebex.models.ViralParticipantData
import by.dramebex.Repository
import by.dramebex.realtime.Realtime
import by.dramebex.network.exceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.consumeEach

class ViralInviteViewModel(
        val lotId: Long
) : ViewModel() {
    /**
     * `shareLot` reads the current value of this and does nothing while it is still null.
     */
    val lotLiveData: LiveData<Lot> = AppDatabase.getInstance().dao().observeLot(lotId)
    val participantLiveData = MutableLiveData<ViralParticipantData>()
    /**
     * Each element wraps one `ViralStep` in a `TaggedValue` with tag 0 and the step's position as
     * its id.
     */
    val stepsLiveData = MutableLiveData<List<TaggedValue>>()

    /**
     * Opened when the ViewModel is built. It is consumed by the loop in `init` and closed in
     * `onCleared`.
     */
    private val participantChannel = Realtime.observeViralParticipant(lotId)

    /**
     * Wraps the application in `R.style.AppTheme` so theme attributes such as `textColorPrimary`,
     * and the like icon, resolve against that theme.
     */
    private val themedContext = ContextThemeWrapper(AppAccessor.getApplication(), R.style.AppTheme)
    /**
     * Lazy, so the attribute is resolved only when the first step array that uses it is built.
     */
    private val textColorPrimary by lazy { themedContext.getAttrColor(android.R.attr.textColorPrimary) }
    private val textColorSecondary by lazy { themedContext.getAttrColor(android.R.attr.textColorSecondary) }

    /**
     * Used when there is no participant data yet or `startShare` is not true. An `iconTextColor`
     * of -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
     */
    private val stepsWaiting by lazy {
        arrayOf(
                ViralStep(
                        icon = ColorDrawable(0xFFFBD06F.toInt()),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral_Medium,
                        iconText = "1",
                        textColor = textColorPrimary,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getString2(R.string.viral_step_waiting_text_1),
                        textDrawableEnd = null
                ),
                ViralStep(
                        icon = ColorDrawable(0xFFEEEEEE.toInt()),
                        iconTextColor = textColorPrimary,
                        iconTextStyleRes = R.style.TextAppearanceViral,
                        iconText = "2",
                        textColor = textColorPrimary,
                        textStyleRes = R.style.TextAppearanceViral,
                        text = getString2(R.string.viral_step_waiting_text_2),
                        textDrawableEnd = null,
                        bottomPadding = 12.toDp()
                )
        )
    }
    /**
     * Used when `startShare` is true and `winnerNumbers` is empty or null. The first step uses
     * `stepColor` for both its icon and its text.
     */
    private val stepsStart by lazy {
        val stepColor = 0xFFFBAF65.toInt()
        arrayOf(
                ViralStep(
                        icon = ColorDrawable(stepColor),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral,
                        iconText = "1",
                        textColor = stepColor,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getString2(R.string.viral_step_start_text_1),
                        enabled = true
                ),
                ViralStep(
                        icon = ColorDrawable(0xFFFC7152.toInt()),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral_Medium,
                        iconText = "2",
                        textColor = textColorPrimary,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getString2(R.string.viral_step_start_text_2),
                        textDrawableEnd = null,
                        bottomPadding = 12.toDp()
                ),
                ViralStep(
                        textColor = textColorSecondary,
                        textStyleRes = R.style.TextAppearanceViralSecondary_Medium,
                        text = getString2(R.string.viral_step_start_text_3),
                        textDrawableEnd = getLikeIcon(),
                        textDrawableTint = textColorSecondary,
                        bottomPadding = 12.toDp()
                )
        )
    }
    /**
     * Used when there is exactly one winner number. It is built once and reused, and differs from
     * `buildInviteSteps(1)` only in the third step's text, which is a fixed string instead of a
     * plural.
     */
    private val stepsOneInvite by lazy {
        val stepColor = 0xFFFBAF65.toInt()
        val stepColor2 = 0xFFFC7152.toInt()
        arrayOf(
                ViralStep(
                        icon = ColorDrawable(stepColor),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral,
                        iconText = "1",
                        textColor = stepColor,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getString2(R.string.viral_step_invite_text_1),
                        enabled = true
                ),
                ViralStep(
                        icon = ColorDrawable(stepColor2),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral,
                        iconText = "2",
                        textColor = stepColor2,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getStringFormatted(R.string.viral_step_invite_text_2_format, 1),
                        textDrawableEnd = null,
                        bottomPadding = 12.toDp(),
                        enabled = true
                ),
                ViralStep(
                        icon = ColorDrawable(0xFFFC5349.toInt()),
                        textColor = textColorPrimary,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getString2(R.string.viral_step_invite_text_3),
                        textDrawableEnd = getLikeIcon(),
                        textDrawableTint = -1,
                        bottomPadding = 12.toDp()
                ),
                ViralStep(
                        textColor = textColorSecondary,
                        textStyleRes = R.style.TextAppearanceViralSecondary,
                        text = getString2(R.string.viral_step_invite_text_4),
                        textDrawableEnd = getLikeIcon(),
                        textDrawableTint = textColorSecondary
                )
        )
    }
    /**
     * Called once per step that shows the icon. Each step therefore gets its own `Drawable`
     * object, so a tint set on one step does not land on an object shared with another.
     */
    private fun getLikeIcon() = themedContext.getDrawable(R.drawable.ic_like)

    /**
     * Used for two or more winner numbers. It is rebuilt on every update because its texts depend
     * on the count. For example, with `inviteCount` 3 the second step formats 3 into its string
     * and the third picks the plural form for 3.
     */
    private fun buildInviteSteps(inviteCount: Int): Array<ViralStep> {
        val stepColor = 0xFFFBAF65.toInt()
        val stepColor2 = 0xFFFC7152.toInt()
        return arrayOf(
                ViralStep(
                        icon = ColorDrawable(stepColor),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral,
                        iconText = "1",
                        textColor = stepColor,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getString2(R.string.viral_step_invite_text_1),
                        enabled = true
                ),
                ViralStep(
                        icon = ColorDrawable(stepColor2),
                        iconTextColor = -1,
                        iconTextStyleRes = R.style.TextAppearanceViral,
                        iconText = "2",
                        textColor = stepColor2,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = getStringFormatted(R.string.viral_step_invite_text_2_format, inviteCount),
                        textDrawableEnd = null,
                        bottomPadding = 12.toDp(),
                        enabled = true
                ),
                ViralStep(
                        icon = ColorDrawable(0xFFFC5349.toInt()),
                        textColor = textColorPrimary,
                        textStyleRes = R.style.TextAppearanceViral_Medium,
                        text = AppAccessor.getApplication().resources.getQuantityString(R.plurals.viral_invite_count, inviteCount, inviteCount),
                        textDrawableEnd = getLikeIcon(),
                        textDrawableTint = -1,
                        bottomPadding = 12.toDp()
                ),
                ViralStep(
                        textColor = textColorSecondary,
                        textStyleRes = R.style.TextAppearanceViralSecondary,
                        text = getString2(R.string.viral_step_invite_text_4),
                        textDrawableEnd = getLikeIcon(),
                        textDrawableTint = textColorSecondary
                )
        )
    }

    init {
        // Publishes the waiting steps synchronously, so observers already have a list before any
        // realtime data arrives.
        refreshSteps(null)

        launchInViewModel {
            // For each emission the participant value is set first and the steps are rebuilt
            // afterwards, so step observers can read the matching participant. The loop ends once
            // `onCleared` closes the channel.
            participantChannel.consumeEach { viralParticipantData ->
                participantLiveData.value = viralParticipantData
                refreshSteps(viralParticipantData)
            }
        }
    }

    private fun refreshSteps(participantData: ViralParticipantData?) {
        // A null or false `startShare` gives a null count. A true `startShare` gives the size of
        // `winnerNumbers`, and a null list counts as 0.
        val participantStepsCount = when (participantData?.startShare) {
            true -> participantData?.winnerNumbers?.size ?: 0
            else -> null
        }
        // Traced examples: a null count gives `stepsWaiting`, 0 gives `stepsStart`, 1 gives
        // `stepsOneInvite`, and 4 calls `buildInviteSteps(4)`.
        val participantSteps = when (participantStepsCount) {
            null -> stepsWaiting
            0 -> stepsStart
            1 -> stepsOneInvite
            else -> buildInviteSteps(participantStepsCount)
        }
        // Each row's index doubles as its stable id.
        stepsLiveData.value = participantSteps.mapIndexed { index, item -> TaggedValue(0, item, index.toLong()) }
    }

    fun shareLot(fragment: ViralInviteDialogFragment) {
        // Nothing happens if the lot has not been loaded from the database yet.
        val lot = lotLiveData.value ?: return
        // Runs on Main with `exceptionHandler`. `invokeOnCompletion` below hides progress whether
        // the job succeeds, fails or is cancelled.
        launchInViewModel(Dispatchers.Main + exceptionHandler) {
            // `coroutineScope` returns only after the launched bet child has finished, so sharing
            // happens after the bet. The bet runs alongside the link lookup, and a failure in
            // either one cancels the other.
            val link = coroutineScope {
                // A bet with amount 0 is placed only when the lot's button is active. Progress is
                // shown for it through the activity, if the fragment still has one.
                if (lot.buttonActive) {
                    launch {
                        fragment.activity?.showProgress()
                        Repository.makeBet(lot.id, 0)
                    }
                }
                // An existing link is reused. Progress is shown and a new link is created only
                // when `getLotLink` returns null.
                Repository.getLotLink(lot.id) ?: run {
                    fragment.activity?.showProgress()
                    Repository.createLotShareLink(lot)
                }
            }
            val participant = participantLiveData.value
            // Sharing is reported as started only when the participant is not already sharing.
            // This includes the case where no participant data has arrived yet.
            if (participant?.startShare != true) Realtime.startShareViral(lotId)
            // If the fragment is no longer attached to an activity, the link is not shared.
            fragment.activity?.shareLotLink(link, lot, "viral")
        }.invokeOnCompletion { fragment.activity?.hideProgress() }
    }

    override fun onCleared() {
        super.onCleared()
        // Closing the channel ends the `consumeEach` loop started in `init`.
        participantChannel.close()
    }
}
