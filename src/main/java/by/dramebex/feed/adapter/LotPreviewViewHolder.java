/*
 * Binds a Lot's image into the item_list_lot_preview layout at 168 dp, with clicks going to the
 * listener given to the base holder. No text is set, and views come from a per-holder cache.
 */
package by.dramebex.feed.adapter;

import android.view.View;
import android.view.ViewGroup;

import by.dramebex.ViewIds;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;
import by.dramebex.ui.StrokeImageView;

import java.util.HashMap;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

public final class LotPreviewViewHolder extends ListAdapter.ViewHolder<Lot> {
    private HashMap viewCache;

    public LotPreviewViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.item_list_lot_preview, onClickListener);
    }

    @Override
    public void bind(TaggedValue listItem) {
        Lot lot = getData();
        // The cast requires previewImage in this layout to be a StrokeImageView; any other view
        // type there throws ClassCastException on bind.
        StrokeImageView previewImage = (StrokeImageView) findCachedViewById(ViewIds.previewImage);
        // 168 dp converted to pixels. The five optional parameters after the size keep their
        // default values.
        ViewExtensionsKt.loadImage(previewImage, ExtKt.getImageUrl(lot),
                AppUtilsKt.toDp(168), null, R.color.image_placeholder, null, null, null);
    }

    // Looks a view up once by id and caches it.
    public View findCachedViewById(int id) {
        // The map is made lazily; null results are stored but count as misses, so missing ids are
        // searched again, and without a container view nothing is cached.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
