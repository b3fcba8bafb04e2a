/*
 * Immutable holder of a numeric code, a required title and an optional subtitle.
 */
package by.dramebex.lot.create;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LotHeader {

    private final int code;
    @NotNull
    private final String title;
    private final String subtitle;

    public final int getCode() {
        return code;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public LotHeader(int code, @NotNull String title, String subtitle) {
        Intrinsics.checkNotNullParameter(title, "title");

        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
    }

    // Without a subtitle
    public LotHeader(int code, String title) {
        // Passes null as the subtitle, so getSubtitle returns null for headers built this way.
        this(code, title, null);
    }

}
