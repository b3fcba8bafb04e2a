/*
 * Binds a reviewed Lot to item_list_review_lot: the lot image is loaded at 200 dp, the review
 * rating fills a RatingBar, and the rating container is shown only while that bar holds a non-zero
 * rating. Clicks go to the listener given to the base holder; views come from a per-holder cache.
 */
package by.dramebex.feed.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import by.dramebex.ViewIds;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;
import by.dramebex.models.Review;

import java.util.HashMap;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

public final class ReviewLotViewHolder extends ListAdapter.ViewHolder<Lot> {
    private HashMap viewCache;

    public ReviewLotViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.item_list_review_lot, clickListener);
    }

    @Override
    public void bind(TaggedValue listItem) {
        Lot lot = getData();
        ImageView reviewLotImage = (ImageView) findCachedViewById(ViewIds.reviewLotImage);
        // 200 dp converted to pixels. The five optional parameters after the size
        // keep their default values.
        ViewExtensionsKt.loadImage(reviewLotImage, ExtKt.getImageUrl(lot),
                AppUtilsKt.toDp(200), null, R.color.image_placeholder, null, null, null);
        RatingBar reviewLotRating = (RatingBar) findCachedViewById(ViewIds.reviewLotRating);
        Review review = lot.getReview();
        // A lot without a review gets rating 0, which hides the container below. The check there
        // reads the rating back from the bar, not from the review, so it sees the value the bar
        // actually holds after its own rounding.
        reviewLotRating.setRating(review != null ? review.getRating() : 0);
        FrameLayout reviewLotRatingContainer = (FrameLayout) findCachedViewById(ViewIds.reviewLotRatingContainer);
        RatingBar ratingBar = (RatingBar) findCachedViewById(ViewIds.reviewLotRating);
        AppUtilsKt.setVisibleBy(reviewLotRatingContainer, ratingBar.getRating() != 0.0F);
    }

    // Looks a view up once by id and caches it.
    public View findCachedViewById(int id) {
        // Null entries count as misses and are looked up again; with no container view the method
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
