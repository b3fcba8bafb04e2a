package by.dramebex.notifications.messages.chat;

import android.view.View;

import kotlin.x.d.j_2;

/**
 * Used only for the complain item. Like the other listeners, it hands the clicked view to the
 * shared handler.
 */
final class ComplainClickListener implements View.OnClickListener {
    private final kotlin.x.c.b handler;

    ComplainClickListener(kotlin.x.c.b handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        j_2.a(this.handler.a(view), "invoke(...)");
    }
}
