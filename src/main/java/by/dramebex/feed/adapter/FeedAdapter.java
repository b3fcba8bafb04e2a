/*
 * Feed list adapter that maps integer view types to holders for lot cards, groups, progress and
 * reload rows, lot previews, categories and reviewed lots. Clickable holders receive the base
 * adapter's getClickListener(), built around the listener passed to the constructor. The coroutine
 * scope is kept only to give to LotViewHolder, while title and subtitle are just stored and
 * exposed through getters.
 */
package by.dramebex.feed.adapter;

import android.view.ViewGroup;

import by.dramebex.ui.GroupViewHolder;
import by.dramebex.ui.progress.ProgressViewHolder;
import by.dramebex.ui.progress.ProgressReloadHolder;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.CoroutineScope;

public final class FeedAdapter extends ListAdapter {
    private final CoroutineScope coroutineScope;
    private final String title;
    private final String subtitle;

    static {
        new Companion(null);
    }

    // Default-arguments constructor: bit 8 of the mask means the subtitle was omitted.
    public FeedAdapter(CoroutineScope coroutineScope, ListAdapter.OnItemClickListener onListItemClickListener, String title,
            String subtitle, int mask, DefaultConstructorMarker marker) {
        // Example: mask 8 with subtitle "x" produces a null subtitle, mask 0 keeps "x"; other mask
        // bits have no effect here.
        this(coroutineScope, onListItemClickListener, title, (mask & 8) != 0 ? null : subtitle);
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public FeedAdapter(CoroutineScope coroutineScope, ListAdapter.OnItemClickListener onListItemClickListener, String title,
            String subtitle) {
        super(onListItemClickListener);
        this.coroutineScope = coroutineScope;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public ListAdapter.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        ListAdapter.ViewHolder holder;
        // Each type number from 1 to 9 selects one holder; any other value, such as 0 or 10,
        // throws IllegalStateException rather than returning null.
        switch (viewType) {
            case 1:
                holder = new LotViewHolder(coroutineScope, parent, getClickListener());
                break;
            case 2:
                holder = new GroupViewHolder(parent, getClickListener());
                break;
            case 3:
                // The plain progress row takes no click listener, only 8 dp converted to pixels.
                holder = new ProgressViewHolder(parent, AppUtilsKt.toDp(8));
                break;
            case 4:
                // Case 5 passes true instead.
                holder = new ProgressReloadHolder(parent, false);
                break;
            case 5:
                holder = new ProgressReloadHolder(parent, true);
                break;
            case 6:
                holder = new LotPreviewViewHolder(parent, getClickListener());
                break;
            case 7:
                holder = new CategoryViewHolder(parent, getClickListener());
                break;
            case 8:
                holder = new LotPreviewNewViewHolder(parent, getClickListener());
                break;
            case 9:
                holder = new ReviewLotViewHolder(parent, getClickListener());
                break;
            default:
                {
                    String message = "Unknown viewType: " + viewType;
                    throw new IllegalStateException(message.toString());
                }
        }
        return holder;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
