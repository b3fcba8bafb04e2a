package by.dramebex.notifications.messages.chat;

import android.view.View;

import kotlin.x.d.j_2;

/**
 * Forwards every click to the handler it was built with, passing the clicked view.
 */
final class ChatClickListener implements View.OnClickListener {
    private final kotlin.x.c.b handler;

    ChatClickListener(kotlin.x.c.b handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        j_2.a(this.handler.a(view), "invoke(...)");
    }
}
