/*
 * Binds a fixed-width user card with an avatar, username, description and subscribe button. The
 * button toggles the subscription to the user, and a tap on the card opens that user's profile.
 * While the holder is selected, it observes the session profile LiveData forever and redraws the
 * button's activated state and label on each change. It removes that observer when deselected, so
 * the two calls must stay paired.
 */
package by.dramebex.ui.feed.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import by.dramebex.activity.MainActivity
import by.dramebex.app.R
import by.dramebex.models.User
import by.dramebex.models.UserProfile
import by.dramebex.profile.AnotherProfileActivity
import bz.cyleria.libs.ui.CircleImageView
import core.UserSession
import core.ViewIds
import feed.FeedViewHolder
import images.load
import lists.ListItem
import navigation.Navigation
import subscriptions.SubscriptionManager
import subscriptions.SubscriptionState
import utils.dpToPx
import utils.findActivity
import utils.stringOf

class SubscribeViewHolder(parent: ViewGroup) :
    FeedViewHolder<SubscribeViewHolder.Data>(parent, R.layout.item_list_subscribe) {
    private val views: MutableMap<Int, View> = mutableMapOf()

    /**
     * The LiveData is fetched once per holder, when the holder is constructed.
     */
    private val profileLiveData = UserSession.instance().profileLiveData()
    /**
     * The observer is kept in a field so that the same instance can later be removed.
     */
    private val profileObserver: Observer<UserProfile> = Observer { onProfileChanged() }

    init {
        findView<AppCompatButton>(ViewIds.subscribeButton).setOnClickListener { onSubscribeClick(it) }

        itemView.setOnClickListener { onItemClick(it) }
    }

    /**
     * No completion callback is passed; the button is redrawn only through onProfileChanged.
     */
    private fun onSubscribeClick(view: View) {
        SubscriptionManager.toggleSubscription(
            view.findActivity() as FragmentActivity,
            item.user.id,
            "item_need_subscribe"
        )
    }

    /**
     * The second argument tells whether the host activity is a MainActivity.
     */
    private fun onItemClick(view: View) {
        val activity = view.findActivity() as FragmentActivity
        Navigation.open(
            activity,
            activity is MainActivity,
            AnotherProfileActivity.createIntent(activity, item.user.id)
        )
    }

    override fun bind(listItem: ListItem) {
        // The width is forced to 200 dp on every bind, before the base bind runs.
        itemView.layoutParams.width = 200.dpToPx()

        super.bind(listItem)

        val button = findView<AppCompatButton>(ViewIds.subscribeButton).apply { tag = listItem }
        val user = item.user

        findView<CircleImageView>(ViewIds.avatar).load(user.avatar, width = 64.dpToPx())
        findView<TextView>(ViewIds.username).text = user.username
        findView<TextView>(ViewIds.description).text = item.desc

        // bind sets only isSelected, from getSubscriptionState. The activated state and the label
        // are set in updateSubscribeButton, which runs on profile changes.
        button.isSelected = SubscriptionManager.getSubscriptionState(user) is SubscriptionState.Subscribed
    }

    override fun onSelectedChanged(selected: Boolean) {
        if (selected) {
            // observeForever is not tied to any lifecycle, so the removeObserver branch is the
            // only place where callbacks stop.
            profileLiveData.observeForever(profileObserver)
        } else {
            profileLiveData.removeObserver(profileObserver)
        }
    }

    private fun onProfileChanged() {
        updateSubscribeButton()
    }

    private fun updateSubscribeButton() {
        val user = item.user

        findView<AppCompatButton>(ViewIds.subscribeButton).apply {
            isActivated = SubscriptionManager.isSubscribed(user.id)
            // The label is subscribe_on when activated and subscribe_off otherwise.
            text = stringOf(if (isActivated) R.string.subscribe_on else R.string.subscribe_off)
        }
    }

    /**
     * Found views are cached by id, and a failed lookup through containerView is retried on the
     * next call.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findView(id: Int): T {
        var view = views[id]
        if (view == null) {
            view = containerView?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T
    }

    @Keep
    class Data(val user: User, val desc: String)
}
