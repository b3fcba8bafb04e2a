/*
 * Builds the empty-state view for a screen with no bets. It inflates the shared general empty
 * layout, attaches it to the container, hides the body text and shows only an underlined link that
 * opens the how-it-works web page. The item carries no data, so its Parcelable form is a single
 * marker int: writeToParcel writes it, and ParcelCreator checks it before building a fresh
 * instance.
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
import bz.cyleria.libs.getString2
import bz.cyleria.libs.visibleBy
import bz.cyleria.libs.dp
import cyleria.libs.ui.underline
import kotlinx.android.synthetic.main.layout_empty_general.view.*

class EmptyBetsItem : BaseEmptyHost() {
    // The inflate call passes attachToRoot false, so the view is added to the container here by
    // hand and then returned.
    override fun createView(container: ViewGroup): View {
        val v = LayoutInflater.from(container.context).inflate(R.layout.layout_empty_general, container, false)!!
        container.addView(v)
        with(v) {
            emptyContent.setMaterialShadow()
            emptyTitle.text = emptyTitle.context.getString(R.string.empty_bets_title)
            emptyText.visibleBy(false)

            (emptyLinkBtn.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 8.dp
            emptyLinkBtn.visibleBy(true)
            emptyLinkBtn.text = getString2(R.string.how_it_work).underline()
            emptyLinkBtn.setOnClickListener(HowItWorksClickListener)
        }
        return v
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 so that createFromParcel sees a nonzero marker and builds a new item; no other
        // state is saved.
        parcel.writeInt(1)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<EmptyBetsItem> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<EmptyBetsItem> {
        override fun createFromParcel(`in`: Parcel) : EmptyBetsItem?{
            // A zero marker yields null instead of an item.
            return if (`in`.readInt() != 0) {
                EmptyBetsItem()
            } else null
        }
        override fun newArray(size: Int) = arrayOfNulls<EmptyBetsItem>(size)
    }

    // A stateless singleton listener, shared by every instance and by every view it builds.
    private object HowItWorksClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            WebActivity.start(v.context, WebUrls.howItWorksUrl)
        }
    }
}
