/*
 * Holds three counters, views, link clicks and participants, as public final ints that are fixed
 * at construction; the no-argument constructor yields all zeros.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DiagramState {
    public final int views;
    public final int link_clicks;
    public final int participants;

    public DiagramState(int views, int linkClicks, int participants) {
        this.views = views;
        this.link_clicks = linkClicks;
        this.participants = participants;
    }

    // Each bit set in the mask replaces the matching argument with its default value.
    public DiagramState(int views, int linkClicks, int participants, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : views, (mask & 2) != 0 ? 0 : linkClicks,
                (mask & 4) != 0 ? 0 : participants);
    }

    public DiagramState() {
        // Mask 7 sets bits 1, 2 and 4, so every argument becomes 0 and the zeros passed here are
        // ignored.
        this(0, 0, 0, 7, null);
    }
}
