package by.dramebex.lot.create;

import kotlin.x.d.j_2;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable header entry; only the subtitle may be null.
 */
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
        j_2.b(title, "title");

        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
    }

    // Default-arguments constructor: bit 4 of the mask makes the subtitle null
    public LotHeader(int code, String title, String subtitle, int mask, kotlin.x.d.g_2 marker) {
        // Code and title are always passed through unchanged; only the subtitle has a default.
        this(code, title, (mask & 4) != 0 ? null : subtitle);
    }

}
