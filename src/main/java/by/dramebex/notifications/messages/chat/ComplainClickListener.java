/*
 * Forwards each clicked view to a one-argument Kotlin function and fails if that returns null; the
 * chat menu attaches it only to the complain item.
 */
package by.dramebex.notifications.messages.chat;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class ComplainClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 handler;

    ComplainClickListener(kotlin.jvm.functions.Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.handler.invoke(view), "invoke(...)");
    }
}
