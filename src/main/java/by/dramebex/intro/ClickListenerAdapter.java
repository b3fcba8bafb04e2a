/*
 * Adapts a Kotlin one-argument function to a View click listener by passing the clicked view to
 * that function.
 */
package by.dramebex.intro;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ClickListenerAdapter implements View.OnClickListener {
    private final Function1 listener;

    @Override
    public final void onClick(View view) {
        // The function's return value is checked for null with the label "invoke(...)", so a
        // listener returning null makes the click throw.
        Intrinsics.checkExpressionValueIsNotNull(this.listener.invoke(view), "invoke(...)");
    }

    ClickListenerAdapter(Function1 listener) {
        this.listener = listener;
    }
}
