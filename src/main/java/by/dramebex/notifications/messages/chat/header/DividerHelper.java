/*
 * Reads the list divider drawable from the context's theme, so the dividers follow the current
 * theme.
 */
package by.dramebex.notifications.messages.chat.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public final class DividerHelper {
    public static final Drawable getDividerDrawable(Context context) {
        return loadDividerDrawable(context);
    }

    private static final Drawable loadDividerDrawable(Context context) {
        // android.R.attr.listDivider
        TypedArray a = context.obtainStyledAttributes(new int[]{16843284});

        Drawable divider;
        // The typed array is recycled in finally, so it is released even if reading the drawable
        // throws. The result is null when the theme defines no divider.
        try {
            divider = a.getDrawable(0);
        } finally {
            a.recycle();
        }

        return divider;
    }
}
