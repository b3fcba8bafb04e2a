/*
 * Adapts a one-argument Kotlin function to a view click listener; each click passes the view to
 * the handler, whose result must not be null.
 */
package by.dramebex.notifications.messages.chat;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class ChatClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 handler;

    ChatClickListener(kotlin.jvm.functions.Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.handler.invoke(view), "invoke(...)");
    }
}
