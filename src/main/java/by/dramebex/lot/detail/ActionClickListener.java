/*
 * Wraps a one-argument function as a View click listener: each click passes the clicked view to
 * the function, and the result is dropped.
 */
package by.dramebex.lot.detail;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ActionClickListener implements View.OnClickListener {
    private final Function1 action;

    public ActionClickListener(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke(view);
    }
}
