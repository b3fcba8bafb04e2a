/*
 * List adapter that builds every row holder as a ViralStepViewHolder for the given parent.
 */
package by.dramebex.lot.viral;

import android.view.ViewGroup;

import bz.cyleria.libs.ui.recycler.ListAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ViralLotAdapter extends ListAdapter {
    public ViralLotAdapter() {
        super(null);
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(final ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The view type is ignored, so every call returns a fresh holder of the same kind.
        return new ViralStepViewHolder(viewGroup);
    }
}
