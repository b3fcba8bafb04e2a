package by.dramebex.analytics

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan

/**
 * The string in bold.
 */
val String.bold: CharSequence
    get() = SpannableString(this).apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/**
 * This text, a line break, then text. The spans of both parts are kept.
 */
fun CharSequence.newLine(text: CharSequence): CharSequence = TextUtils.concat(this, "\n", text)
