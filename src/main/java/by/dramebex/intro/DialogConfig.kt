/*
 * Holds a dialog's content: an icon, texts, a gravity and up to three buttons, each a label with
 * its click action. Every field has a default, so callers name only what they set.
 */
package by.dramebex.intro

import android.view.Gravity
import android.view.View
import by.dramebex.app.R

internal class DialogConfig(
    val iconRes: Int = R.drawable.feedback_main,
    val title: CharSequence? = null,
    val subtitle: CharSequence? = null,
    val header: CharSequence? = null,
    val body: CharSequence? = null,
    val footer: CharSequence? = null,
    val gravity: Int = Gravity.CENTER,
    val topText: CharSequence? = null,
    val topAction: ((View) -> Unit)? = null,
    val middleText: CharSequence? = null,
    val middleAction: ((View) -> Unit)? = null,
    val bottomText: CharSequence? = null,
    val bottomAction: ((View) -> Unit)? = null
)
