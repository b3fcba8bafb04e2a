/*
 * Shows feed categories as cards and marks as activated the card whose item id equals the category
 * id given to the constructor. Each holder attaches the adapter's click listener to its card once,
 * when created, and stores the bound list item as the card's tag on every bind, so the listener
 * can tell which item was tapped. Child views are found once per holder and then kept in a map.
 */
package by.dramebex.lot.create.categories;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.models.FeedCategory;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import com.google.android.material.card.MaterialCardView;

import java.util.HashMap;

public final class LotCategoryAdapter extends ListAdapter {

    /**
     * The selected category id is final, so showing a different selection takes a new adapter.
     */
    private final long categoryId;

    public LotCategoryAdapter(long categoryId, OnItemClickListener onListItemClickListener) {
        super(onListItemClickListener);
        this.categoryId = categoryId;
    }

    public final long getCategoryId() {
        return categoryId;
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same holder and layout.
        return new CategoryViewHolder(parent, getClickListener());
    }

    private final class CategoryViewHolder extends ViewHolder<FeedCategory> {
        private HashMap<Integer, View> viewCache;

        public CategoryViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
            super(parent, R.layout.item_list_lot_category, null);
            ((MaterialCardView) findCachedView(ViewIds.card)).setOnClickListener(clickListener);
        }

        @Override
        public void bind(TaggedValue listItem) {
            ((MaterialCardView) findCachedView(ViewIds.card)).setTag(listItem);
            // Selection is decided only by comparing the item's id with the adapter's categoryId,
            // so at most the matching items are activated.
            boolean selected = listItem.getId() == getCategoryId();
            ((MaterialCardView) findCachedView(ViewIds.card)).setActivated(selected);
            ImageView icon = (ImageView) findCachedView(ViewIds.icon);
            Integer num = 42;
            ViewExtensionsKt.loadImage(icon, ((FeedCategory) getData()).getIcon(), null,
                    Integer.valueOf(AppUtilsKt.toDp(num)), null, null, null, null);
            ((TextView) findCachedView(ViewIds.title)).setText(((FeedCategory) getData()).getTitle());
            // Holders are recycled, so the unselected branch has to clear the filter. Otherwise an
            // icon tinted for a previously selected item would stay tinted. A selected icon takes
            // the title's current text color, so icon and title match.
            if (selected) {
                ((ImageView) findCachedView(ViewIds.icon)).setColorFilter(((TextView) findCachedView(ViewIds.title)).getCurrentTextColor());
            } else {
                ((ImageView) findCachedView(ViewIds.icon)).setColorFilter(null);
            }
        }

        /**
         * On the first call it creates the map. On a miss it searches the container and stores the
         * result, even a null one. A null stays a miss, so the search runs again next time. If
         * there is no container it returns null and caches nothing.
         */
        public View findCachedView(int id) {
            if (viewCache == null) {
                viewCache = new HashMap<>();
            }
            View view = viewCache.get(id);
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
}
