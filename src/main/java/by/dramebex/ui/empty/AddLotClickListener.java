/*
 * Stateless click handler, shared as one instance, that opens the lot-creation screen for the
 * EmptyFeed add-lot button, using the clicked view's context.
 */
package by.dramebex.ui.empty;

import android.content.Context;
import android.view.View;

import by.dramebex.lot.create.LotCreateFragment;

import kotlin.jvm.internal.Intrinsics;

final class AddLotClickListener implements View.OnClickListener {

    public static final AddLotClickListener INSTANCE = new AddLotClickListener();

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Context context = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
        // Passes "empty_list" and null to the starter unchanged.
        LotCreateFragment.Starter.start(context, "empty_list", null);
    }
}
