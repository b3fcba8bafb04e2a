/*
 * Adapts a Kotlin one-argument function to View.OnClickListener by passing it the clicked view.
 */
package by.dramebex.ui;

import android.view.View;

public final class FunctionClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1<? super View, ?> clickHandler;

    public FunctionClickListener(kotlin.jvm.functions.Function1<? super View, ?> clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public final void onClick(View view) {
        kotlin.jvm.functions.Function1<? super View, ?> handler = this.clickHandler;
        // The handler's result is discarded, yet it must be non-null, or the check throws
        // IllegalStateException.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(handler.invoke(view), "invoke(...)");
    }
}
