/*
 * Formats the parts of a duration for display: a zero-padded two-digit number, and localized
 * plural phrases for days, hours, minutes and seconds. Each public function forwards to a private
 * helper. Each plural helper reads the application resources from AppAccessor and lets Android
 * choose the plural form for the count, so the text follows the app's current locale.
 */
package by.dramebex.ui;

import android.content.res.Resources;

import bz.cyleria.libs.AppAccessor;

import by.dramebex.app.R;

public final class DurationFormatKt {

    public static final String formatTwoDigits(int num) {
        return padTwoDigits(num);
    }

    public static final String formatDays(int count) {
        return pluralDays(count);
    }

    public static final String formatHours(int count) {
        return pluralHours(count);
    }

    public static final String formatMinutes(int count) {
        return pluralMinutes(count);
    }

    public static final String formatSeconds(int count) {
        return pluralSeconds(count);
    }

    /**
     * Values below 10 get a leading zero, so 7 gives "07", while 12 and 100 are returned
     * unchanged.
     */
    private static final String padTwoDigits(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    private static final String pluralDays(int num) {
        Resources resources = AppAccessor.getApplication().getResources();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. Counts such as 1 and 5 can select different forms in a locale, and each form
        // gets the number filled in.
        String quantityString = resources.getQuantityString(R.plurals.duration_days, num, num);
        kotlin.x.d.j_2.a((Object) quantityString, "app.resources.getQuantit\u2026 this,\n        this\n    )");
        return quantityString;
    }

    private static final String pluralHours(int num) {
        Resources resources = AppAccessor.getApplication().getResources();
        String quantityString = resources.getQuantityString(R.plurals.duration_hours, num, num);
        kotlin.x.d.j_2.a((Object) quantityString, "app.resources.getQuantit\u2026 this,\n        this\n    )");
        return quantityString;
    }

    private static final String pluralMinutes(int num) {
        Resources resources = AppAccessor.getApplication().getResources();
        String quantityString = resources.getQuantityString(R.plurals.duration_minutes, num, num);
        kotlin.x.d.j_2.a((Object) quantityString, "app.resources.getQuantit\u2026 this,\n        this\n    )");
        return quantityString;
    }

    private static final String pluralSeconds(int num) {
        Resources resources = AppAccessor.getApplication().getResources();
        String quantityString = resources.getQuantityString(R.plurals.duration_seconds, num, num);
        kotlin.x.d.j_2.a((Object) quantityString, "app.resources.getQuantit\u2026 this,\n        this\n    )");
        return quantityString;
    }

}
