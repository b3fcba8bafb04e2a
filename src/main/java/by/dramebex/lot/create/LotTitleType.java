package by.dramebex.lot.create;

import kotlin.x.d.j_2;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable pair of a display title and a type string, both annotated non-null.
 */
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

    public LotTitleType(@NotNull String title, @NotNull String type) {
        j_2.b(title, "title");
        j_2.b(type, "type");

        this.title = title;
        this.type = type;
    }

}
