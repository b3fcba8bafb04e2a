/*
 * Shows a lot's image and karma label with how much more karma the user needs, finishing the
 * activity once nothing more is needed. The lot's database LiveData and Realtime.karmaLiveData
 * become flows. Each lot emission rebinds the image and label, and combine recomputes the title
 * once both have emitted. A separate observer also writes the plain balance into the same title
 * view, so whichever emits last sets the text.
 */
package by.dramebex.karma

import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import bz.cyleria.libs.launchInFragment
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.imageUrl
import by.dramebex.feed.update.karmaLabel
import by.dramebex.models.Lot
import by.dramebex.realtime.Realtime
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach

class KarmaUpgradeForLotFragment : Fragment(R.layout.fragment_karma_upgrade_for_lot) {
    private val lotId by lazy { arguments!!.getLotId() }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A color value of 0 is fully transparent ARGB.
        activity?.window?.statusBarColor = 0
        StatusBarHelper(activity!!, view)

        Realtime.karmaLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.you_have_karma_format, it ?: 0)
        })

        requireView().findViewById<ConstraintLayout>(R.id.imageContainer).clipToOutline = true
        requireView().findViewById<ConstraintLayout>(R.id.imageContainer).outlineProvider = object : ViewOutlineProvider() {
            private val cornerRadius = resources.getDimension(R.dimen.corners)

            override fun getOutline(v: View, outline: Outline) {
                // the top edge starts above the view, so only the bottom corners are rounded
                outline.setRoundRect(0, -cornerRadius.toInt(), v.width, v.height, cornerRadius)
            }
        }

        val titleFlow = AppDatabase.getInstance().dao().observeLot(lotId)
            .asFlow()
            .filterNotNull()
            .onEach { lot ->
                lot.bindLot()
            }
            .combine(Realtime.karmaLiveData.asFlow().filterNotNull()) { lot, karma ->
                val karmaNeeded = lot.karma ?: -1
                // Promotion lots need exactly lot.karma, other lots one more, and a null karma
                // counts as -1. For example, karma 10 (non-promotion), balance 8 and hold 2 leave
                // 11 - 10 = 1; a balance of 9 leaves 0 and finishes the activity.
                val karmaRequired = if (lot.type == "promotion") karmaNeeded else karmaNeeded + 1
                val karmaAvailableMore = karmaRequired - (karma + (lot.karmaHold ?: 0))
                if (karmaAvailableMore <= 0)
                    activity?.finish()
                // The text is still returned after finish() is called, so the title is set one
                // last time.
                getString(R.string.format_karma_need, karmaAvailableMore.toString())
            }

        launchInFragment {
            titleFlow.collect {
                requireView().findViewById<TextView>(R.id.title).text = it
            }
        }
    }

    /**
     * Called from onEach, so the image and label follow every lot change even before any karma
     * value has arrived.
     */
    private fun Lot.bindLot() {
        requireView().findViewById<ImageView>(R.id.image).loadImage(imageUrl)
        requireView().findViewById<TextView>(R.id.karma).text = karmaLabel()
    }

}
