// Stand-in for Matisse's SelectionCreator (see Matisse.java). Only the selection limit is kept; the
// other options shape the gallery screen, which the stand-in does not draw.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

public final class SelectionCreator {
    private final Matisse matisse;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse) {
        this.matisse = matisse;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /**
     * Matisse rejects a limit below one with IllegalArgumentException; this stub keeps any value,
     * and one below one makes the picker cancel.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(PicassoEngine engine) {
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(matisse.activity, MatisseActivity.class);
        intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
