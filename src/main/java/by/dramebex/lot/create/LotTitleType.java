/*
 * Immutable pair of a title and a type string, both checked non-null at construction and exposed
 * only through getters.
 */
package by.dramebex.lot.create;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LotTitleType {
    @NotNull
    private final String title;
    @NotNull
    private final String type;

    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    /**
     * Either argument being null fails here, before any field is set.
     */
    public LotTitleType(@NotNull String title, @NotNull String type) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(type, "type");

        this.title = title;
        this.type = type;
    }

}
