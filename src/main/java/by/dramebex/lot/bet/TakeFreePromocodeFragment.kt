/*
 * Shows a screen of ways to get a free bet on one lot, and places that bet once the chosen action
 * is done. onViewCreated wires the header buttons, installs the list adapter and observes the lot
 * in the database, and each emission runs setLot to rebuild the offer rows from the lot's promo
 * free types. A tapped row goes to onClickItem: the ads and subscribe rows bet at once, while the
 * stories and create-lot rows start another activity whose result comes back through
 * onActivityResult, which reloads the lot and bets through makeBet. Every bet finishes the host
 * activity, and each coroutine shows a loader that its completion handler hides.
 */
package by.dramebex.lot.bet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ads.RewardedAds

import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.WebActivity
import by.dramebex.app.R
import by.dramebex.database.AppDatabase
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.models.Lot
import by.dramebex.ui.feed.views.CircleStrokeImageView

import bz.cyleria.libs.ui.recycler.BaseListAdapter
import bz.cyleria.libs.ui.recycler.ListItem
import bz.cyleria.libs.ui.recycler.item
import bz.cyleria.libs.ui.recycler.javaItemType

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import config.RemoteConfig
import core.Settings
import coroutine.uiDispatcher
import db.backgroundTask
import ext.lotId
import ext.previewUrl
import ext.priceText
import ktx.bundleOf
import ktx.dpToPx
import ktx.launch
import ktx.observeNonNull
import ktx.setTextOrHide
import ktx.showWarning
import ktx.toast
import loader.hideLoader
import loader.showLoader
import social.isUserSubscribed
import tools.Analytics
import tools.InstagramStories
import tools.loadImage
import util.placeBet
import util.setSafeOnClickListener
import util.sharePromoEnd

/**
 * Hosted by GeneralFragmentActivity through show(), which also supplies the lotId argument.
 */
class TakeFreePromocodeFragment : Fragment(R.layout.fragment_take_free_promocode) {

    /**
     * Read on first use; requireArguments throws if the fragment was created without arguments, so
     * it must be opened through show().
     */
    private val lotId by lazy { requireArguments().lotId }

    /**
     * Takes a View only so it can be passed as a click listener by method reference; it finishes
     * the whole host activity.
     */
    private fun onCloseClick(view: View) {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.backView).setOnClickListener(::onCloseClick)
        val moreView = view.findViewById<MaterialButton>(R.id.btnDescription).apply {
            setSafeOnClickListener {
                WebActivity.open(it.context, "https://app.example/info/howpromoworks")
            }
        }
        // Shares the lot through sharePromoEnd, taking the lot from the first row of the list
        // rather than from the database.
        val participantsView = view.findViewById<MaterialButton>(R.id.supportBtn)
        participantsView.setSafeOnClickListener {
            launch(uiDispatcher()) {
                val recycler = (requireView().findViewById<RecyclerView>(R.id.mainList)
                        .adapter as BaseListAdapter<Lot>)
                // If the list is still empty or its first row holds no Lot, the tap does nothing.
                val lot = recycler.currentList?.firstOrNull()?.item as? Lot
                if (lot != null) sharePromoEnd(requireActivity(), lot, 0L)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.mainContainer)
            .apply {
                clipToOutline = true
                outlineProvider = object : ViewOutlineProvider() {

                    // Read once, when the provider is created, and reused for every outline
                    // request.
                    private val cornerRadius = this@TakeFreePromocodeFragment.resources.getDimension(R.dimen.corners)

                    // The top edge is moved above the view so that only the bottom corners are rounded.
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(0, -cornerRadius.toInt(), view.width, view.height, cornerRadius)
                    }
                }
            }

        // A missing config or test block counts as disabled, because only an explicit true passes
        // this check.
        val isTestEnabled = RemoteConfig.appConfig().value?.testAb?.howItWorkFreePromocode == true
        moreView.isVisible = isTestEnabled
        // Tied to moreView, so exactly one of the two header buttons is visible.
        participantsView.isVisible = !moreView.isVisible

        requireView().findViewById<RecyclerView>(R.id.mainList)
            .adapter = BaseListAdapter.create(::onClickItem)

        // setLot runs for every non-null emission, so the rows are rebuilt whenever the stored lot
        // changes; the observer stops with the view lifecycle.
        AppDatabase.getInstance().lots().getLotById(lotId).observeNonNull(viewLifecycleOwner, ::setLot)
    }

    private fun setLot(lot: Lot) {
        val imageView = requireView().findViewById<ImageView>(R.id.image)
        imageView.loadImage(lot.previewUrl)

        // A nextBid of 0 hides the karma view; any other value is shown as price text.
        requireView().findViewById<TextView>(R.id.karma).setTextOrHide(when (lot.nextBid) {
            0L -> null
            else -> lot.nextBid.priceText
        })

        val items = run {
            val list = mutableListOf<ListItem>()
            // Without promoParams the list is empty and no rows are shown.
            val freeTypes = lot.promoParams?.freeTypes ?: arrayOf()

            // Rows appear in the order of these checks; the stories row also needs Instagram
            // Stories to be available, and the subscribe row is left out when the user already
            // follows the lot's owner.
            if (freeTypes.contains("ads")) list += AdsViewHolder::class.java.item(lot, 1)
            if (freeTypes.contains("create_lot")) list += CreateLotViewHolder::class.java.item(lot, 4)
            if (freeTypes.contains("share_story") && InstagramStories.isAvailable()) list += StoriesViewHolder::class.java.item(lot, 2)
            if (freeTypes.contains("subscribe") && !lot.user.id.isUserSubscribed)  list += SubscribeViewHolder::class.java.item(lot, 3)
            list
        }

        (requireView().findViewById<RecyclerView>(R.id.mainList)
            .adapter as BaseListAdapter<Lot>)
            .submitList(items)
    }

    /**
     * The bet is placed with 0 and true for every source; finish only runs after placeBet returns,
     * so an exception from placeBet leaves the screen open.
     */
    private suspend fun makeBet(lot: Lot, source: String) {
        placeBet(requireActivity(), lot, 0, true, source)
        requireActivity().finish()
    }

    /**
     * The loader is shown before the branch and hidden by invokeOnCompletion whatever the outcome,
     * including failure or cancellation. For the stories and create-lot rows the coroutine ends
     * right after starting the activity, so onActivityResult shows a fresh loader of its own.
     */
    private fun onClickItem(listItem: ListItem, view: View) {
        launch(uiDispatcher()) {
            requireActivity().showLoader()
            when (listItem.itemType) {
                StoriesViewHolder::class.java.javaItemType -> {
                    val lot = listItem.item as Lot
                    val instagramIntent = InstagramStories.createStoryIntent(lot, requireActivity())
                    if (instagramIntent == null) {
                        requireActivity().showWarning("Не найдено приложение Instagram", onPositive = {})
                    } else {
                        // Request code 777 is matched in onActivityResult, which then places the
                        // share_story bet.
                        startActivityForResult(instagramIntent, 777)
                    }
                }

                AdsViewHolder::class.java.javaItemType -> {
                    // The result is a nullable Boolean: true bets with source "ads", null shows a
                    // toast, and false matches no branch, so only the loader is hidden.
                    when (RewardedAds.show(requireActivity())) {
                        true -> {
                            // Logged before the bet, with whether the user has seen a post sent as
                            // is_onboarding.
                            Analytics.event("Rewarded Shown", mapOf(
                                        "lot_id" to lotId,
                                        "source" to "get_deal",
                                        "is_onboarding" to Settings.hasSeenPost()
                            ))
                            val lot = listItem.item as Lot
                            placeBet(requireActivity(), lot, 0, true, "ads")
                            requireActivity().finish()
                        }
                        null -> toast(R.string.unknown_error)
                    }
                }

                CreateLotViewHolder::class.java.javaItemType -> {
                    val intent = LotCreateFragment.create(requireActivity(), "free_promocode")
                    // Request code 241 is matched in onActivityResult, which places the create_lot
                    // bet only on RESULT_OK.
                    startActivityForResult(intent, 241)
                }
                SubscribeViewHolder::class.java.javaItemType -> {
                    val lot = listItem.item as Lot
                    // This row bets straight away with source "subscribe" and starts no other
                    // activity.
                    makeBet(lot, "subscribe")
                }
            }
        }
            .invokeOnCompletion { activity?.hideLoader() }
    }

    /**
     * Code 777 bets whatever result the story activity returns, 241 bets only on RESULT_OK, and
     * any other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            777 -> {
                requireActivity().showLoader()
                launch(uiDispatcher()) {
                    // The lot is read again off the main thread instead of reusing the row's copy;
                    // the !! throws if no lot with this id is found, and the completion handler
                    // still hides the loader.
                    val lot = backgroundTask { getLot(lotId) }!!
                    makeBet(lot, "share_story")
                }
                    .invokeOnCompletion { activity?.hideLoader() }
            }

            241 -> if (resultCode == Activity.RESULT_OK) {
                requireActivity().showLoader()
                launch(uiDispatcher()) {
                    val lot = backgroundTask { getLot(lotId) }!!
                    makeBet(lot, "create_lot")
                }
                    .invokeOnCompletion { activity?.hideLoader() }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Outlined transparent card with the avatar made visible; unlike the other rows, bind depends
     * on the lot and loads its owner's avatar.
     */
    class SubscribeViewHolder(parent: ViewGroup) : BaseListAdapter.BaseViewHolder<Lot>(parent, R.layout.item_list_take_free_promocode, BaseListAdapter.emptyClickListener()) {

        init {
            itemView.findViewById<MaterialCardView>(R.id.mainCard).apply {
                strokeWidth = dpToPx(2)
                setCardBackgroundColor(Color.TRANSPARENT)
            }
            itemView.findViewById<TextView>(R.id.nameView).setText(R.string.promocode_free_subscrobe)
            itemView.findViewById<TextView>(R.id.linkView).setText(R.string.promocode_free_subscrobe_desc)
            itemView.findViewById<CircleStrokeImageView>(R.id.avatar).isVisible = true
        }

        override fun bind(listItem: ListItem) {
            val avatar = itemView.findViewById<CircleStrokeImageView>(R.id.avatar)
            // The avatar's maxWidth is passed as the image size for loading.
            avatar.loadImage(item.user.avatar, avatar.maxWidth)
        }
    }

    /**
     * Texts and icon are fixed in init, so bind has nothing to update per lot.
     */
    class CreateLotViewHolder(parent: ViewGroup) : BaseListAdapter.BaseViewHolder<Lot>(parent, R.layout.item_list_take_free_promocode, BaseListAdapter.emptyClickListener()) {
        init {
            itemView.findViewById<TextView>(R.id.nameView).setText(R.string.promocode_free_create_lot)
            itemView.findViewById<TextView>(R.id.linkView).setText(R.string.promocode_free_create_lot_desc)
            itemView.findViewById<ImageView>(R.id.playView).setImageResource(R.drawable.ic_add_circle)
        }

        override fun bind(listItem: ListItem) { }
    }

    /**
     * Same outlined transparent style as the subscribe row, with the Instagram icon in place of an
     * avatar.
     */
    class StoriesViewHolder(parent: ViewGroup) : BaseListAdapter.BaseViewHolder<Lot>(parent, R.layout.item_list_take_free_promocode, BaseListAdapter.emptyClickListener()) {
        init {
            itemView.findViewById<MaterialCardView>(R.id.mainCard).apply {
                strokeWidth = dpToPx(2)
                setCardBackgroundColor(Color.TRANSPARENT)
            }
            itemView.findViewById<TextView>(R.id.nameView).setText(R.string.promocode_free_stories)
            itemView.findViewById<TextView>(R.id.linkView).setText(R.string.promocode_free_stories_desc)
            itemView.findViewById<ImageView>(R.id.playView).setImageResource(R.drawable.instagram_fill)
        }

        override fun bind(listItem: ListItem) { }
    }

    /**
     * Filled with the promo colour rather than outlined, which sets it apart from the stories and
     * subscribe rows.
     */
    class AdsViewHolder(parent: ViewGroup) : BaseListAdapter.BaseViewHolder<Lot>(parent, R.layout.item_list_take_free_promocode, BaseListAdapter.emptyClickListener()) {
        init {
            val card = itemView.findViewById<MaterialCardView>(R.id.mainCard)
            card.setCardBackgroundColor(ContextCompat.getColor(card.context, R.color.promo))
            itemView.findViewById<TextView>(R.id.nameView).setText(R.string.promocode_free_ads)
            itemView.findViewById<TextView>(R.id.linkView).setText(R.string.promocode_free_ads_desc)
            itemView.findViewById<ImageView>(R.id.playView).setImageResource(R.drawable.play_fill)
        }

        override fun bind(listItem: ListItem) { }
    }

    companion object {

        /**
         * Puts lotId into the fragment arguments, where the lazy lotId property reads it, and
         * opens the screen with the transparent-bars theme.
         */
        fun show(context: Context, lotId: Long) {
            GeneralFragmentActivity.showFragment(
                context,
                TakeFreePromocodeFragment::class.java,
                args = bundleOf { this.lotId = lotId },
                theme = R.style.AppTheme_NoActionBar_TransparentBars
            )
        }
    }
}
