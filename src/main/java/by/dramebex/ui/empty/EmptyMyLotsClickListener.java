/*
 * Shared click handler for the red button of EmptyMyLots; it opens lot creation from the clicked
 * view's context.
 */
package by.dramebex.ui.empty;

import android.content.Context;
import android.view.View;

import by.dramebex.lot.create.LotCreateFragment;

import kotlin.jvm.internal.Intrinsics;

final class EmptyMyLotsClickListener implements View.OnClickListener {

    public static final EmptyMyLotsClickListener INSTANCE = new EmptyMyLotsClickListener();

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Context context = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");

        // Same starter as AddLotClickListener, differing only in this string.
        LotCreateFragment.Starter.start(context, "my_empty_list", null);
    }
}
