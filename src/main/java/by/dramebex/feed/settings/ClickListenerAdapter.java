/*
 * Lets a Kotlin one-argument function act as an Android click listener: it passes the clicked view
 * to the function and drops the function's return value.
 */
package by.dramebex.feed.settings;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class ClickListenerAdapter implements View.OnClickListener{
    private final Function1 callback;

    ClickListenerAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override public final void onClick(View v) {
        callback.invoke(v);
    }
};
