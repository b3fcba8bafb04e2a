/*
 * Wraps a Chat, copying its id and updatedAt; a null chat throws.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Chat;

public final class ChatEntityKt {
    public static final ChatEntity toEntity(Chat chat) {
        return new ChatEntity(chat.getId(), chat.getUpdatedAt(), chat);
    }
}
