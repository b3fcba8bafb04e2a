/*
 * Forwards each clicked view to a one-argument Kotlin function, failing if it returns null; the
 * chat menu uses it for four of its items.
 */
package by.dramebex.notifications.messages.chat;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMenuClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 handler;

    public ChatMenuClickListener(kotlin.jvm.functions.Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.handler.invoke(view), "invoke(...)");
    }
}
