package by.dramebex.karma

import android.view.Gravity
import android.view.View

/** One page of the karma dialog: texts (null hides a text) and the two button actions. */
class PageData(
    val title: CharSequence? = null,
    val titleHint: CharSequence? = null,
    val titleColored: CharSequence? = null,
    val message: CharSequence? = null,
    val messageGravity: Int = Gravity.CENTER,
    val btnMain: CharSequence? = null,
    val btnSecondary: CharSequence? = null,
    val btnMainAction: (View) -> Unit,
    val btnSecondaryAction: (View) -> Unit
)
