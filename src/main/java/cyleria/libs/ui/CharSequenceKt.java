/*
 * Span helpers for CharSequence, plus a non-breaking space constant. underline, color and
 * tabAlignLine follow one pattern. A SpannableStringBuilder argument is changed in place and
 * returned; any other sequence is copied into a new builder. The span then covers the whole text,
 * so a caller passing a builder sees that builder modified.
 */
package cyleria.libs.ui;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

public final class CharSequenceKt {
    /**
     * Holds the single character U+00A0, built in the static block at the end.
     */
    private static final String NBSP;

    public static final String getNbsp() {
        return NBSP;
    }

    public static final CharSequence underline(CharSequence $this$underline) {
        SpannableStringBuilder builder;
        if ($this$underline instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder)$this$underline;
        } else {
            builder = null;
        }

        builder = builder != null ? builder : new SpannableStringBuilder($this$underline);
        // Flags 33 is Spannable.SPAN_INCLUSIVE_INCLUSIVE, so text later inserted at either end of
        // the builder also gets the underline.
        builder.setSpan(new UnderlineSpan(), 0, $this$underline.length(), 33);
        return (CharSequence)builder;
    }

    public static final CharSequence append(CharSequence $this$append, CharSequence text) {
        // TextUtils.concat keeps the spans of both parts, so styles applied with these helpers
        // survive appending.
        CharSequence result = TextUtils.concat(new CharSequence[]{$this$append, text});
        if (result == null) {
            throw new NullPointerException();
        }
        return result;
    }

    public static final CharSequence color(CharSequence $this$color, int color) {
        SpannableStringBuilder builder;
        if ($this$color instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder)$this$color;
        } else {
            builder = null;
        }

        builder = builder != null ? builder : new SpannableStringBuilder($this$color);
        builder.setSpan(new ForegroundColorSpan(color), 0, $this$color.length(), 33);
        return (CharSequence)builder;
    }

    public static final CharSequence tabAlignLine(CharSequence $this$maxWidthLine) {
        int t = 0;

        boolean isTab;
        int size;
        // Counts tab characters, and exactly one is required. For example, "Name", tab, "Value"
        // passes, while text with two tabs or with none throws.
        for(size = 0; size < $this$maxWidthLine.length(); ++size) {
            isTab = $this$maxWidthLine.charAt(size) == '\t';
            if (isTab) {
                ++t;
            }
        }

        if (t != 1) {
            throw new IllegalArgumentException("maxWidthLine only for lines with one '\\t' symbol");
        } else {
            SpannableStringBuilder builder;
            if ($this$maxWidthLine instanceof SpannableStringBuilder) {
                builder = (SpannableStringBuilder)$this$maxWidthLine;
            } else {
                builder = null;
            }

            builder = builder != null ? builder : new SpannableStringBuilder($this$maxWidthLine);
            // TabAlignedSpan draws the part before the tab at the line start and the part after it
            // against the right edge.
            builder.setSpan(new TabAlignedSpan(), 0, $this$maxWidthLine.length(), 33);
            return (CharSequence)builder;
        }
    }

    static {
        char[] chars = new char[]{(char) 160};
        NBSP = new String(chars);
    }
}
