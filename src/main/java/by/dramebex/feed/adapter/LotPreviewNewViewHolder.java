/*
 * Binds a Lot to the item_list_lot_preview_new layout, loading its image URL into the preview
 * image and its description into a text view. Clicks go to the listener given to the base holder,
 * and views are reached through a per-holder cache filled on first lookup.
 */
package by.dramebex.feed.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;

import java.util.HashMap;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

public final class LotPreviewNewViewHolder extends ListAdapter.ViewHolder<Lot> {
    private HashMap viewCache;

    public LotPreviewNewViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.item_list_lot_preview_new, onClickListener);
    }

    @Override
    public void bind(TaggedValue listItem) {
        // The bound Lot comes from getData(), not from the listItem argument.
        Lot lot = getData();
        ImageView previewImage = (ImageView) findCachedViewById(ViewIds.previewImage);
        // The image is requested at 200 dp converted to pixels. The five optional parameters after
        // the size keep their default values.
        ViewExtensionsKt.loadImage(previewImage, ExtKt.getImageUrl(lot),
                AppUtilsKt.toDp(200), null, R.color.image_placeholder, null, null, null);
        TextView previewDesc = (TextView) findCachedViewById(ViewIds.previewDesc);
        // Each bind overwrites the text, so a recycled holder never keeps the previous lot's
        // description.
        previewDesc.setText(lot.getDescription());
    }

    // Looks a view up once by id and caches it.
    public View findCachedViewById(int id) {
        // A null entry is treated as a miss and looked up again; with no container view the method
        // returns null and caches nothing.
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
