/*
 * Holds one titled group of the lot feed: its status key, its header, its progress state, its lot
 * list, an optional feed type and tag, and a visibility flag. The constructor wraps the header and
 * the progress state in TaggedValue entries whose ids come from the header title, so each page
 * gives a fixed pair of list entries. After construction only the lot list can be replaced,
 * through setLots. The second constructor takes a bit mask, fills in defaults for the arguments it
 * marks, then delegates to the first.
 */
package by.dramebex.feed.my;

import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.ui.GroupViewHolder;
import by.dramebex.ui.progress.ProgressViewHolder;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class FeedPage {
    private final String lotStatus;
    /**
     * Starts as the list passed in, which may be null, and is replaced as a whole by setLots
     * rather than edited in place here.
     */
    private List<Lot> lots;
    private final GroupViewHolder.GroupItem header;
    private final TaggedValue headerItem;
    private final TaggedValue stateItem;
    private final Services.FeedType feedType;
    private final String tag;
    private final ProgressViewHolder.State state;
    private boolean visible;

    public FeedPage(@NotNull String lotStatus, @NotNull GroupViewHolder.GroupItem data,
                    @NotNull ProgressViewHolder.State state,
                    List<Lot> lots,
                    Services.FeedType feedType,
                    String tag,
                    boolean visible) {

        this.lotStatus = lotStatus;
        this.header = data;
        this.state = state;
        this.lots = lots;
        this.feedType = feedType;
        this.tag = tag;
        this.visible = visible;

        // item ids are the negated unsigned hash of the group title
        this.headerItem = new TaggedValue(2, this.header, -(this.header.getTitle().hashCode() & 0xffffffffL));
        // Sits one below the header id: a title hash of 3105 gives the header -3105 and the state
        // -3106. Two pages with equal titles therefore get equal ids.
        this.stateItem = new TaggedValue(3, this.state, -(this.header.getTitle().hashCode() & 0xffffffffL) - 1L);
    }

    public final void setLots(List<Lot> lots) {
        this.lots = lots;
    }

    public final GroupViewHolder.GroupItem getHeader() {
        return header;
    }

    public final TaggedValue getHeaderItem() {
        return headerItem;
    }

    public final String getLotStatus() {
        return lotStatus;
    }

    public final List<Lot> getLots() {
        return lots;
    }

    public final TaggedValue getStateItem() {
        return stateItem;
    }

    public final String getTag() {
        return tag;
    }

    public final Services.FeedType getFeedType() {
        return feedType;
    }

    public final ProgressViewHolder.State getState() {
        return state;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * Follows Kotlin's default-argument scheme. Mask bits 8, 16, 32 and 64 reset lots, feedType
     * and tag to null and visible to false. No lower bit is checked, so the first three arguments
     * always pass through unchanged, and marker is never read.
     */
    public FeedPage(String lotStatus, GroupViewHolder.GroupItem data, ProgressViewHolder.State state, List lots,
                    Services.FeedType feedType, String tag, boolean visible, int mask,
                    DefaultConstructorMarker marker) {
        this(lotStatus, data, state, (mask & 8) != 0 ? null : lots, (mask & 0x10) != 0 ? null : feedType,
                (mask & 0x20) != 0 ? null : tag, (mask & 0x40) != 0 ? false : visible);
    }
}
