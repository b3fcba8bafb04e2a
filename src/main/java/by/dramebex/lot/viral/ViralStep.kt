package by.dramebex.lot.viral

import android.graphics.drawable.Drawable

/**
 * Immutable row model for the viral steps: a numbered circle (its drawable, text color, text style
 * and text), a line of text (color, style, text) with an optional drawable and tint, the space
 * above the row and whether the step is reached.
 */
class ViralStep(
    val icon: Drawable? = null,
    val iconTextColor: Int = -1,
    val iconTextStyleRes: Int = 0,
    val iconText: CharSequence? = null,
    val textColor: Int,
    val textStyleRes: Int,
    val text: CharSequence = "",
    val textDrawableEnd: Drawable? = null,
    val textDrawableTint: Int? = null,
    val bottomPadding: Int = 0,
    val enabled: Boolean = false
)
