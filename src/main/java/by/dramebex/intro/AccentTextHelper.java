/*
 * Wraps a char sequence in the app's accent color, resolved from the application context on each
 * call so no activity is needed.
 */
package by.dramebex.intro;

import androidx.core.content.ContextCompat;

import by.dramebex.app.R;

import bz.cyleria.libs.AppAccessor;
import cyleria.libs.ui.CharSequenceKt;

public final class AccentTextHelper {
    /**
     * Public entry point that delegates to applyAccent.
     */
    public static final CharSequence styleAccent(CharSequence charSequence) {
        return applyAccent(charSequence);
    }

    private static final CharSequence applyAccent(CharSequence charSequence) {
        return CharSequenceKt.color(charSequence, ContextCompat.getColor(AppAccessor.getApplication(), R.color.karma_accent));
    }
}
