/*
 * Shows text clipped to collapsedLines with an end ellipsis and switches to full length on tap.
 * Setting either property reapplies maxLines and ellipsize through update().
 */
package by.dramebex.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text shown in collapsedLines lines with an ellipsis; a tap expands or collapses it. */
class ExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var collapsedLines = 6
        set(value) {
            field = value
            update()
        }

    var isExpanded = false
        set(value) {
            field = value
            update()
        }

    /**
     * Applies the collapsed default of 6 lines at creation, because property initializers do not
     * run the setters.
     */
    init {
        update()
        setOnClickListener { isExpanded = !isExpanded }
    }

    private fun update() {
        maxLines = if (isExpanded) Int.MAX_VALUE else collapsedLines
        ellipsize = if (isExpanded) null else TextUtils.TruncateAt.END
    }
}
