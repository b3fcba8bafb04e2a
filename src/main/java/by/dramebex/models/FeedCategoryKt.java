/*
 * Static helpers that read two flags of a FeedCategory: getFilter returns its isSelectable value
 * and getFilterable its isFilterable value, each after passing the argument to
 * Intrinsics.checkNotNullParameter.
 */
package by.dramebex.models;

import se.Intrinsics;

public final class FeedCategoryKt {
    /**
     * Empty body, so calling it has no effect.
     */
    public static void getFilter$annotations(FeedCategory feedCategory) {
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void getFilterable$annotations(FeedCategory feedCategory) {
    }

    public static final boolean getFilter(FeedCategory feedCategory) {
        Intrinsics.checkNotNullParameter(feedCategory, "<this>");
        return feedCategory.isSelectable();
    }

    public static final boolean getFilterable(FeedCategory feedCategory) {
        Intrinsics.checkNotNullParameter(feedCategory, "<this>");
        return feedCategory.isFilterable();
    }
}
