@file:JvmName("CharSequenceKt")

package cyleria.libs.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

/**
 * Non-breaking space, U+00A0.
 */
const val NBSP = "\u00A0"

val nbsp: String get() = NBSP

// A SpannableStringBuilder is modified in place and returned; any other input is copied first.
// SPAN_EXCLUSIVE_EXCLUSIVE: text later inserted at either end is not covered by the span.
private fun CharSequence.span(what: Any): CharSequence =
    (this as? SpannableStringBuilder ?: SpannableStringBuilder(this)).apply {
        setSpan(what, 0, this@span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

fun CharSequence.underline(): CharSequence = span(UnderlineSpan())

/**
 * Keeps the spans of both parts, unlike plain string concatenation.
 */
fun CharSequence.append(text: CharSequence): CharSequence = TextUtils.concat(this, text)

fun CharSequence.color(color: Int): CharSequence = span(ForegroundColorSpan(color))

fun CharSequence.tabAlignLine(): CharSequence {
    // TabAlignedSpan splits at the first tab only, so exactly one is required. Zero tabs or two or
    // more throw.
    require(count { it == '\t' } == 1) { "maxWidthLine only for lines with one '\\t' symbol" }
    return span(TabAlignedSpan())
}
