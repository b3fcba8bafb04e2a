/*
 * Adapts a Kotlin one-argument function to View.OnClickListener, passing it the clicked view and
 * ignoring its result.
 */
package by.dramebex.feed.adapter;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class ClickListenerAdapter implements View.OnClickListener {
    private final Function1 callback;

    ClickListenerAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        callback.invoke(view);
    }
}
