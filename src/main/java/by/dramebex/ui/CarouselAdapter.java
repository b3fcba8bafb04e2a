/*
 * Drives an endless-looking image carousel. With two or more items, the adapter reports
 * Integer.MAX_VALUE positions and maps each one back onto the real list with a modulo, so a caller
 * can start at getMidPosition and scroll far in either direction. A single item is shown once, and
 * an empty or null list shows nothing. Each cell is a center-cropped ImageView clipped by one
 * shared RoundCornerOutline, bound through ImageViewHolder, with a ripple foreground on API 23 and
 * later.
 */
package by.dramebex.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import by.dramebex.app.R;

import java.util.List;

final class CarouselAdapter extends ListAdapter {
    private final int maxItemCount;
    private final int midPosition;
    private final RoundCornerOutline outlineProvider = new RoundCornerOutline();

    public CarouselAdapter(OnItemClickListener onListItemClickListener) {
        super(onListItemClickListener);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(onListItemClickListener, "onListItemClickListener");
        this.maxItemCount = Integer.MAX_VALUE;
        // Shifting right by one halves Integer.MAX_VALUE, giving 1073741823 and leaving about a
        // billion virtual positions on each side.
        this.midPosition = this.maxItemCount >> 1;
        setHasStableIds(false);
    }

    @Override
    public void onBindViewHolder(ViewHolder<?> holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(holder, "holder");
        List items = getItems();
        if (items == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
        // Worked example: with 3 items, the mid position 1073741823 gives 1073741823 % 3 = 0, so
        // the carousel opens on the first item.
        TaggedValue item = (TaggedValue) getItems().get(position % items.size());
        View view = holder.itemView;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) view, "holder.itemView");
        view.setTag(item);
        holder.bind(item);
    }

    public final int getMidPosition() {
        return this.midPosition;
    }

    @Override
    public int getItemCount() {
        List items = getItems();
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // Looping only starts at two items; a single item reports exactly one position, so it
        // can't be scrolled past itself.
        return items.size() == 1 ? 1 : this.maxItemCount;
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOutlineProvider(this.outlineProvider);
        imageView.setClipToOutline(true);
        // -1 is MATCH_PARENT for both sides; ImageViewHolder later overwrites these sizes at bind
        // time.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // View.setForeground is only available from API 23, so older devices get no ripple.
        if (Build.VERSION.SDK_INT >= 23) {
            imageView.setForeground(androidx.appcompat.content.res.AppCompatResources.getDrawable(parent.getContext(), R.drawable.ripple_item_bg));
        }
        return new ImageViewHolder(parent, imageView, getClickListener());
    }
}
