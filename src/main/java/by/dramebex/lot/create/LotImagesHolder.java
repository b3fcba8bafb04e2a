/*
 * Shows up to five image URLs from a list in five ImageViews found inside a container view. Each
 * view gets rounded-corner clipping and the same click listener. The constructor finds the views
 * once through findCachedView, which caches lookups by id. bindImages then fills slots by index
 * and marks only the first empty slot with an add icon. Each view's tag is set to its URL, or to
 * null for an empty slot.
 */
package by.dramebex.lot.create;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the five image slots of the lot creation screen.
 */
public final class LotImagesHolder implements LayoutContainer {

    private final View containerView;

    /**
     * Fixed at five entries, so bindImages ignores any list items past index 4.
     */
    private final ImageView[] imageViews;
    /**
     * Half the screen width, for example 540 on a 1080-pixel screen, passed to loadImage for every
     * filled slot.
     */
    private final int imageSize;

    @Override
    public View getContainerView() {
        return containerView;
    }

    /**
     * Bind data with views
     */
    public final void bindImages(@NotNull List<String> images) {
        Intrinsics.checkNotNullParameter(images, "images");

        // only the first empty slot shows the "add image" icon
        boolean isEmptyInList = true;
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = imageViews[i];
            // getOrNull yields null past the list's end, so a list with fewer than five items
            // leaves the remaining slots empty; a null element also counts as empty.
            String url = CollectionsKt.getOrNull(images, i);

            Intrinsics.checkNotNullExpressionValue(imageView, "imageView");
            imageView.setTag(url);

            if (url != null) {
                ViewExtensionsKt.loadImage(imageView, url, imageSize, null, R.color.image_placeholder, null,
                        R.drawable.no_image, null);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Clears any image left from an earlier bind. With two URLs, slots 0 and 1 load
                // images, slot 2 shows the add icon, and slots 3 and 4 stay blank.
                imageView.setImageResource(0);
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                if (isEmptyInList) {
                    isEmptyInList = false;

                    imageView.setImageResource(R.drawable.ic_add_image);
                }
            }
        }
    }
    public LotImagesHolder(@NotNull View containerView, @NotNull View.OnClickListener clickListener) {
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");

        // Must be assigned first: findCachedView and the outline provider's radius both reach the
        // container through getContainerView().
        this.containerView = containerView;
        // The order of the ids fixes slot indexes: image1 is index 0 and image5 is index 4.
        this.imageViews = new ImageView[]{(ImageView) findCachedView(ViewIds.image1), (ImageView) findCachedView(ViewIds.image2), (ImageView) findCachedView(ViewIds.image3), (ImageView) findCachedView(ViewIds.image4), (ImageView) findCachedView(ViewIds.image5)};

        this.imageSize = ViewExtensionsKt.getScreenWidth() / 2;

        final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            // Half of the corners dimension, computed once when the provider is created and shared
            // by all five views.
            private final float radius = getContainerView().getResources().getDimension(R.dimen.corners) / 2f;

            @Override
            public void getOutline(View view, Outline outline) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");

                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }

        };

        for (ImageView imageView : this.imageViews) {
            Intrinsics.checkNotNullExpressionValue(imageView, "it");
            imageView.setOutlineProvider(outlineProvider);
            imageView.setClipToOutline(true);

            imageView.setOnClickListener(clickListener);
        }
    }

    /**
     * Created on first lookup. Null results are stored too, but a stored null reads as missing, so
     * a failed id is looked up again next time.
     */
    private HashMap viewCache;

    public View findCachedView(int resId) {
        if (viewCache == null) viewCache = new HashMap<>();

        View cachedView = (View) viewCache.get(resId);
        if (cachedView == null) {
            View view = getContainerView();
            if (view == null) return null;

            cachedView = view.findViewById(resId);
            viewCache.put(resId, cachedView);
        }

        return cachedView;
    }
}
