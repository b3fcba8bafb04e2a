/*
 * Shows an image string from the list in a square ImageView whose side equals the parent's current
 * height. It passes that height, the image_placeholder color and the no_image drawable to
 * loadImage.
 */
package by.dramebex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

final class ImageViewHolder extends ListAdapter.ViewHolder<String> {
    private final ImageView imageView;
    private final ViewGroup parent;

    public ImageViewHolder(ViewGroup parent, ImageView imageView, View.OnClickListener clickListener) {
        super(imageView, clickListener);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(imageView, "imageView");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        this.parent = parent;
        this.imageView = imageView;
    }

    @Override
    public void bind(TaggedValue listItem) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listItem, "listItem");
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Both sides take the parent's height, so every cell is square; if the parent hasn't been
        // laid out yet, getHeight returns 0.
        layoutParams.height = this.parent.getHeight();
        layoutParams.width = this.parent.getHeight();
        ViewExtensionsKt.loadImage(this.imageView, (String) getData(), Integer.valueOf(this.parent.getHeight()), null, Integer.valueOf(R.color.image_placeholder), null, Integer.valueOf(R.drawable.no_image), null);
    }
}
