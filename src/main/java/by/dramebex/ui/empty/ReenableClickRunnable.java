/*
 * Task posted by FilterClickListener that makes the held view clickable again when it runs, one
 * second after the click.
 */
package by.dramebex.ui.empty;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class ReenableClickRunnable implements Runnable {

    final View view;

    ReenableClickRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        View target = this.view;
        Intrinsics.checkExpressionValueIsNotNull(target, "it");
        target.setClickable(true);
    }
}
