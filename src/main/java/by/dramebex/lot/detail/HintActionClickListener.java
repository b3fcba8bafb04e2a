/*
 * Package-private wrapper that passes the clicked view to a one-argument function on each click
 * and ignores the result.
 */
package by.dramebex.lot.detail;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class HintActionClickListener implements View.OnClickListener {
    private final Function1 action;

    HintActionClickListener(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke(view);
    }
}
