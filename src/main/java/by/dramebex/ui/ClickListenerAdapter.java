/*
 * Adapts a Kotlin one-argument function to an Android click listener: each click passes the
 * clicked view to the function, and the returned value goes through a Kotlin non-null check.
 */
package by.dramebex.ui;

import android.view.View;

final class ClickListenerAdapter implements View.OnClickListener {

    private final kotlin.jvm.functions.Function1 onClickCallback;

    ClickListenerAdapter(kotlin.jvm.functions.Function1 onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    @Override
    public final void onClick(View view) {
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(onClickCallback.invoke(view), "invoke(...)");
    }

}
