package by.dramebex.notifications.messages.chat;

import android.view.View;

import kotlin.x.d.j_2;

/**
 * Used for the four status items of the chat menu. Every instance wraps the same handler.
 */
public final class ChatMenuClickListener implements View.OnClickListener {
    private final kotlin.x.c.b handler;

    public ChatMenuClickListener(kotlin.x.c.b handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        j_2.a(this.handler.a(view), "invoke(...)");
    }
}
