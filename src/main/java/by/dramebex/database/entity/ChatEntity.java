/*
 * Holds a Chat together with its id and updatedAt in final fields; ChatEntityKt.toEntity fills
 * both from the chat itself.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Chat;

/**
 * Entity representing a Chat
 */
public final class ChatEntity {

    private final long id;

    private final int updatedAt;

    /**
     * The full model is kept; id and updatedAt only repeat its values when built by toEntity.
     */
    private final Chat chat;

    public ChatEntity(long id, int updatedAt, Chat chat) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.chat = chat;
    }

    public final Chat getChat() {
        return chat;
    }

    public final long getId() {
        return id;
    }

    public final int getUpdatedAt() {
        return updatedAt;
    }
}
