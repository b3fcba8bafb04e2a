/*
 * Builds the empty-state view for an empty message list from the shared general layout. The view
 * shows a title and body text, a red button with a plus icon that starts lot creation, and an
 * underlined link to the how-it-works web page. Parceling writes only a marker int. ParcelCreator
 * rebuilds a fresh instance whenever that marker is nonzero, because the item holds no state.
 */
package by.dramebex.ui.empty

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.dramebex.WebUrls
import by.dramebex.activity.WebActivity
import by.dramebex.analytics.setMaterialShadow
import by.dramebex.app.R
import by.dramebex.lot.create.LotCreateFragment
import bz.cyleria.libs.getString2
import bz.cyleria.libs.visibleBy
import cyleria.libs.ui.underline
import kotlinx.android.synthetic.main.layout_empty_general.view.*

class EmptyMessagesItem : BaseEmptyHost() {
    override fun createView(container: ViewGroup): View {
        val v = LayoutInflater.from(container.context).inflate(R.layout.layout_empty_general, container, false)!!

        // The view was inflated with attachToRoot false, so it is attached here before it is
        // returned.
        container.addView(v)
        with(v) {
            emptyContent.setMaterialShadow()
            emptyTitle.text = getString2(R.string.empty_messages_title)
            emptyText.text = getString2(R.string.empty_messages_message)

            emptyRedBtn.visibleBy(true)
            (emptyRedBtn.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            emptyRedBtn.text = getString2(R.string.give_things)
            emptyRedBtn.setIconResource(R.drawable.ic_plus)
            emptyRedBtn.setOnClickListener(CreateClickListener)

            // Unlike the bets empty item, the link keeps the layout's own top margin here.
            emptyLinkBtn.visibleBy(true)

            emptyLinkBtn.text = getString2(R.string.how_it_work).underline()
            emptyLinkBtn.setOnClickListener(HowItWorksClickListener)
        }
        return v
    }

    // The marker 1 is all that is written; createFromParcel treats any nonzero value as present.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<EmptyMessagesItem> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<EmptyMessagesItem> {
        override fun createFromParcel(`in`: Parcel) : EmptyMessagesItem?{
            // A zero marker gives null rather than an item.
            return if (`in`.readInt() != 0) {
                EmptyMessagesItem()
            } else null
        }
        override fun newArray(size: Int) = arrayOfNulls<EmptyMessagesItem>(size)
    }

    private object CreateClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Starts lot creation with a fixed string argument that is specific to this screen.
            LotCreateFragment.start(v.context, "messages_empty_list")
        }
    }

    private object HowItWorksClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            WebActivity.start(v.context, WebUrls.howItWorksUrl)
        }
    }
}
