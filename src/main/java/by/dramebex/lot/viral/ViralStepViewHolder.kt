/*
 * Binds one ViralStep row: bind copies the step's text, colors, text styles, circle background,
 * end image and tint onto the views of item_list_viral_step, and sets the row's top margin from
 * bottomPadding.
 */
package by.dramebex.lot.viral

import android.content.res.ColorStateList
import android.widget.TextView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.dramebex.ViewIds
import by.dramebex.app.R
import bz.cyleria.libs.ui.recycler.ListAdapter
import bz.cyleria.libs.ui.recycler.TaggedValue
import cyleria.libs.ui.CircleImageView

class ViralStepViewHolder(parent: ViewGroup)
    : ListAdapter.ViewHolder<ViralStep>(parent, R.layout.item_list_viral_step) {

    override fun bind(item: TaggedValue) = with(data) {

        // The style is applied before setTextColor, so the explicit color wins over any color the
        // style sets; the circle text below follows the same order.
        TextAppearanceHelper.applyTextAppearance(itemView.findViewById(ViewIds.text), textStyleRes)
        itemView.findViewById<TextView>(ViewIds.text).text = text
        itemView.findViewById<TextView>(ViewIds.text).setTextColor(textColor)

        TextAppearanceHelper.applyTextAppearance(itemView.findViewById(ViewIds.circleText), iconTextStyleRes)
        itemView.findViewById<TextView>(ViewIds.circleText).text = iconText
        itemView.findViewById<TextView>(ViewIds.circleText).setTextColor(iconTextColor)

        itemView.findViewById<CircleImageView>(ViewIds.circle).background = icon

        itemView.findViewById<CircleImageView>(ViewIds.circle).setImageDrawable(textDrawableEnd)

        // A null tint clears the tint list, so a reused view does not keep the previous step's
        // tint.
        if (textDrawableTint != null) {
            itemView.findViewById<CircleImageView>(ViewIds.circle).supportImageTintList =
                    ColorStateList.valueOf(textDrawableTint)
        } else {
            itemView.findViewById<CircleImageView>(ViewIds.circle).supportImageTintList = null
        }

        (itemView.layoutParams as RecyclerView.LayoutParams).topMargin = bottomPadding
    }

}
