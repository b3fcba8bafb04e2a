package by.dramebex.analytics

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog

/** Joins texts and makes parts of them clickable; the spans of each part are kept. */
object TextFormatter {

    fun concat(vararg parts: CharSequence): CharSequence = TextUtils.concat(*parts)

    fun clickable(text: CharSequence, onClick: (View) -> Unit): CharSequence = SpannableString(text).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick(widget)
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/** Lets the clickable parts of the dialog's message take taps. */
fun enableLinks(dialog: AlertDialog) = dialog.enableLinkMovementMethod()
