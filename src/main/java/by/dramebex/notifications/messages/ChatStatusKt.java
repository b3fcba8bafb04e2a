/*
 * Treats a chat as active only when its status string equals "active"; a null status counts as
 * inactive.
 */
package by.dramebex.notifications.messages;

import by.dramebex.models.Chat;

public final class ChatStatusKt {

    private static final boolean isActiveChat(Chat receiver) {
        return "active".equals(receiver.getStatus());
    }

    public static final boolean isActive(Chat receiver) {
        return ChatStatusKt.isActiveChat(receiver);
    }

}
