/*
 * Applies a text appearance style resource to a TextView, doing nothing when the resource id is 0.
 */
package by.dramebex.lot.viral;

import android.widget.TextView;

public final class TextAppearanceHelper {
    public static final void applyTextAppearance(final TextView textView, int textAppearanceResId) {
        applyTextAppearanceIfSet(textView, textAppearanceResId);
    }

    private static final void applyTextAppearanceIfSet(final TextView textView, final int textAppearanceResId) {
        // Zero marks no style, so the view keeps its current text look.
        if (textAppearanceResId != 0) {
            textView.setTextAppearance(textView.getContext(), textAppearanceResId);
        }
    }
}
