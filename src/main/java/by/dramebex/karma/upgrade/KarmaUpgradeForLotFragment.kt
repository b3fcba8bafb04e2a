/*
 * Shows how much more karma the user needs to get a lot and offers ways to earn it. View setup
 * wires the back button and help links. A coroutine then combines the lot from the database with
 * the user's karma. Each combined emission recomputes the shortfall, closes the activity when
 * nothing is missing, creates the upgrade helper once and renders the subtitle. Activity results
 * go to the helper first and then to a shared handler.
 */
package by.dramebex.karma.upgrade

import a3.debounceClick
import a3.requiredKarma
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.asFlow
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.activity.WebActivity
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.karma.casino.Casino
import com.google.android.material.button.MaterialButton
import j2.earnedKarma
import j2.getLotId
import j2.imageUrl
import j2.isForGive
import j2.isForPromocode
import j2.isForPromote
import j2.karmaLabel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import m4.ActivityResultHandler
import m4.Analytics
import m4.formatKarma
import m4.loadImage
import r4.launchCoroutine
import r4.setVisible
import s4.iconSpan
import s4.styledText
import t2.targetKarma
import u2.KarmaUpgradeHelper
import y1.AppLinks
import z3.KarmaRepository

class KarmaUpgradeForLotFragment : Fragment(R.layout.fragment_karma_upgrade_for_lot) {

  /**
   * Read lazily from the arguments, so the first access throws if the fragment was created without
   * arguments.
   */
  private val lotId by lazy { arguments!!.getLotId() }

  /**
   * Stays null until the first combined emission with a positive shortfall. Later lot changes
   * reach it through bindLot in the lot flow, not through a new instance.
   */
  var karmaHelper: KarmaUpgradeHelper? = null

  @SuppressLint("StringFormatMatches")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<ImageButton>(R.id.back).apply {
      setOnClickListener {
        activity?.finish()
      }
    }
    view.findViewById<MaterialButton>(R.id.btnDescription).debounceClick {
      Analytics.logEvent("How it works Clicked")
      WebActivity.start(it.context, AppLinks.Links.howItWorksUrl())
    }
    view.findViewById<TextView>(R.id.bonusText).debounceClick {
      WebActivity.start(it.context, AppLinks.Links.karmaRulesUrl() + "#bonus-karma")
    }
    val container = view.findViewById<ConstraintLayout>(R.id.upForCard)
    container.clipToOutline = true
    container.outlineProvider = object : ViewOutlineProvider() {
      private val corners = resources.getDimension(R.dimen.corners)
      override fun getOutline(view: View, outline: Outline) {
        // The top edge starts at minus the corner radius, so the top corners lie outside the view
        // and only the bottom corners appear rounded.
        outline.setRoundRect(0, -corners.toInt(), view.width, view.height, corners)
      }
    }

    val lotFlow = AppDatabase.getInstance().lotDao.lotById(lotId).asFlow()
      .filterNotNull()
      .onEach {
        // This runs before combine's transform, so the helper is still null on the first lot
        // emission and only lots emitted later are bound here.
        karmaHelper?.let { helper -> helper.bindLot(it) }
        view.findViewById<ImageView>(R.id.image).loadImage(it.imageUrl())
        if (it.isForPromote()) {
          view.findViewById<TextView>(R.id.text1).setText(R.string.karma_up_for_promote)
          view.findViewById<TextView>(R.id.karma).setVisible(false)
        } else if (it.isForGive()) {
          view.findViewById<TextView>(R.id.text1).setText(R.string.karma_up_for_give)
          view.findViewById<TextView>(R.id.karma).text = formatKarma(1)
          view.findViewById<TextView>(R.id.subtitle).setVisible(false)
        } else {
          // Only lots that are neither promote nor give lots show the bonus banner.
          val bonusVisible = it.karmaBonus > 0
          view.findViewById<FrameLayout>(R.id.bonusContainer).setVisible(bonusVisible)
          if (bonusVisible) {
            view.findViewById<TextView>(R.id.bonusText).text = getString(R.string.lot_bonus_message_format, it.karmaBonus)
          }
          view.findViewById<TextView>(R.id.karma).text = it.karmaLabel()
          if (it.isForPromocode()) {
            view.findViewById<TextView>(R.id.text1).setText(R.string.karma_up_for_promocode)
          }
        }
      }

    // The current karma is emitted first, then every update of the stored value
    val karmaNeedFlow = KarmaRepository.karmaLiveData().asFlow()
      .onStart {
        // The seeded value can equal the LiveData's first value, and distinctUntilChanged drops
        // that repeat so combine does not recompute for it.
        emit(KarmaRepository.currentKarma())
      }
      .distinctUntilChanged()

    launchCoroutine {
      // Combine waits until both flows have emitted, then runs again on every change of either
      // flow.
      combine(lotFlow, karmaNeedFlow) { lot, pureKarma ->
        val referralBonus = if (lot.isForPromocode()) {
          KarmaRepository.referralBonus()
        } else 0
        // Example: pure karma 40, referral bonus 10 on a promocode lot and earned karma 5 give 55.
        // With required karma 100, the need is 45. Promote lots skip earned karma and are measured
        // against the target from the arguments.
        val karma = pureKarma + referralBonus + if (lot.isForPromote()) {
          0
        } else {
          lot.earnedKarma()
        }
        val karmaNeed = (if (lot.isForPromote()) {
          requireArguments().targetKarma()
        } else {
          lot.requiredKarma()
        }) - karma
        // Zero or negative need finishes the activity, but the subtitle is still built and set for
        // this emission.
        if (karmaNeed <= 0) {
          activity?.finish()
        } else {
          when (karmaHelper) {
            null -> {
              karmaHelper = KarmaUpgradeHelper(
                activity = activity!!,
                recycler = view.findViewById<RecyclerView>(R.id.recyclerView),
                karmaNeed = karmaNeed,
                lot = lot,
                bonusLot = true,
                startActivityForResult = ::startActivityForResult
              )
            }
            else -> Unit
          }
        }
        when {
          // Example: bonus 20 and need 45 replace the marker with a styled 65, an icon span and
          // the more-karma text for 45.
          lot.karmaBonus > 0 -> {
            // A single-character marker is formatted in first, and its position is then found so
            // the spanned text lands where the localized format places the argument.
            val karmaNeedText = getString(R.string.format_karma_need, "|")
            val res = SpannableStringBuilder(karmaNeedText)
            val start = karmaNeedText.indexOf('|')
            val end = start + 1
            res.replace(
              start,
              end,
              (styledText((lot.karmaBonus + karmaNeed).toString()) as SpannableStringBuilder).apply {
                append(iconSpan())
                append(moreKarmaText(karmaNeed))
              }
            )
          }
          else -> {
            getString(R.string.format_karma_need, moreKarmaText(karmaNeed))
          }
        }
      }.collect {
        view.findViewById<TextView>(R.id.subtitle).text = it
      }
    }

  }

  private fun moreKarmaText(number: Int) = getString(R.string.more_karma_format, number)

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    karmaHelper?.onActivityResult(requestCode, resultCode, data)
    // Returns early when the fragment is detached, which also skips disabling the casino.
    ActivityResultHandler.handle(activity ?: return)
    Casino.setEnabled(false)
  }

  companion object
}
