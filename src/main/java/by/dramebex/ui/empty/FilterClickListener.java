/*
 * Opens LocationFragment in LOTS_FILTER mode from the EmptyFeed filter button, and blocks further
 * clicks on that view for one second.
 */
package by.dramebex.ui.empty;

import android.content.Context;
import android.view.View;

import by.dramebex.location.LocationFragment;

import kotlin.jvm.internal.Intrinsics;

final class FilterClickListener implements View.OnClickListener {

    public static final FilterClickListener INSTANCE = new FilterClickListener();

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        it.setClickable(false);
        // The blocked state lives on the view, so this shared instance needs no fields.
        it.postDelayed(new ReenableClickRunnable(it), 1000L);
        LocationFragment.Companion companion = LocationFragment.Companion;
        Context context = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
        companion.start(context, LocationFragment.Mode.LOTS_FILTER);
    }
}
